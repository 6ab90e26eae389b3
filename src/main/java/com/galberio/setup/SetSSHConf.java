/*
 * Loads the saved configuration, sets the yes/no flag in dataAdditional[0] from whether args[0] is
 * "on", and saves.
 */
package com.galberio.setup;

import java.io.IOException;

public class SetSSHConf {
    public static void main(String[] args) throws IOException {
        Setup.loadFlash();
        Configuration.dataAdditional[0] = args[0].equals("on") ? Configuration.selectedYES : Configuration.selectedNO;
        Setup.saveFile();
    }
}
