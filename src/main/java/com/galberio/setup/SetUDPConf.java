/*
 * Loads the saved configuration, updates the UDP flag, a URL-decoded UDP setting and a two-byte
 * password checksum, and saves it. It also writes the raw password to the store.
 */
package com.galberio.setup;

import java.io.IOException;
import java.net.URLDecoder;

public class SetUDPConf {
    public static void main(String[] args) throws IOException {
        Setup.loadFlash();
        Configuration.dataAdditional[4] = args[0].equals("on") ? Configuration.selectedYES : Configuration.selectedNO;
        Configuration.dataMisc[1] = URLDecoder.decode(args[1], "UTF-8").getBytes();
        int udpPass = 0;
        byte[] udp = args[2].getBytes();
        // The checksum is the sum of the password's signed bytes, split into low and high bytes.
        // For example, "ab" gives 97 + 98 = 195, so [0] = 0xC3 and [1] = 0. Bytes of 0x80 and
        // above count as negative.
        for (int i = 0; i < udp.length; i++)
            udpPass += udp[i];
        Configuration.udpPassword[0] = (byte) (udpPass & 0xFF);
        Configuration.udpPassword[1] = (byte) (udpPass >> 8);
        try {
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "udp_password", args[2]}).waitFor();
        } catch (InterruptedException ex) {
            throw new IOException(ex);
        }
        Setup.saveFile();
    }
}
