/*
 * Loads the saved configuration, overwrites the modem options from the arguments and saves it
 * again. Those options are two yes/no flags, seven URL-decoded modem strings, and a 7×4 logic
 * table.
 */
package com.galberio.setup;

import java.net.URLDecoder;

public class SetModemConf {
    public static void main(String[] args) throws Exception {
        Setup.loadFlash();
        Configuration.dataAdditional[2] = args[0].equals("on") ? Configuration.selectedYES : Configuration.selectedNO;
        Configuration.dataAdditional[7] = args[1].equals("on") ? Configuration.selectedYES : Configuration.selectedNO;
        for (int i = 0; i < 7; i++)
            Configuration.dataModem[i] = URLDecoder.decode(args[i + 2], "UTF-8").getBytes();
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 3; j++)
                Configuration.dataModemLogic[i][j] = args[i + j * 7 + 9].equals("on") ? Configuration.selectedON : Configuration.selectedOFF;
            Configuration.dataModemLogic[i][3] = args[i + 30].equals("And") ? Configuration.selectedAND : Configuration.selectedOR;
        }
        Setup.saveFile();
    }
}
