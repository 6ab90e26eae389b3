package com.galberio;

import com.galberio.setup.Setup;

import java.net.NetworkInterface;
import java.net.SocketException;

/**
 * The terminal setup menu's start: `MainMenu` or `MainMenu readonly`.
 */
public class MainMenu {

    public static boolean enableWifi = hasInterface("wlan0");
    public static String excuseNoWifi = enableWifi ? "" : "no Wi-Fi adapter";

    static boolean hasInterface(String name) {
        try {
            return NetworkInterface.getByName(name) != null;
        } catch (SocketException ex) {
            return false;
        }
    }

    public static void main(String[] args) {
        Setup.main(args.length > 0 && args[0].equals("readonly"));
        System.exit(0);
    }
}
