package com.dalsemi.tininet;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Stand-in for the device's network library: the device's own part of the MAC address, taken from
 * this machine's first interface that has one.
 */
public class TININet {

    public static byte[] getEthernetAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (mac != null && mac.length == 6) {
                    return new byte[]{mac[3], mac[4], mac[5]};
                }
            }
        } catch (Exception ex) {
            // no interfaces to read
        }
        return new byte[3];
    }
}
