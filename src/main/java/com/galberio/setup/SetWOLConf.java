/*
 * Loads the saved configuration, sets the wake-on-LAN flag, eight wakeOnLan entries and eight
 * matching delays, then saves.
 */
package com.galberio.setup;

import java.io.IOException;
import java.net.URLDecoder;

public class SetWOLConf {

    public static void main(String[] args) throws IOException {
        Setup.loadFlash();
        Configuration.dataAdditional[12] = args[0].equals("on") ? Configuration.selectedYES : Configuration.selectedNO;
        // args[1..8] fill wakeOnLan[0..7] and args[9..16] fill wakeOnLanDelay[0..7], so entry i is
        // paired with args[i + 9]. Both are URL-decoded.
        for (int i = 0; i < 8; i++)
            Configuration.wakeOnLan[i] = URLDecoder.decode(args[i + 1], "UTF-8").getBytes();
        for (int i = 0; i < 8; i++)
            Configuration.wakeOnLanDelay[i] = URLDecoder.decode(args[i + 9], "UTF-8").getBytes();

        Setup.saveFile();
    }
}
