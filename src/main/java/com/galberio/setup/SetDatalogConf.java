/*
 * Loads the configuration, turns data logging on if the first argument is "on" and off otherwise,
 * then saves.
 */
package com.galberio.setup;

import java.io.IOException;

public class SetDatalogConf {
    public static void main(String args[])throws IOException {  
        Setup.loadFlash();
        Configuration.dataAdditional[6]=(args[0].equals("on"))?Configuration.selectedYES:Configuration.selectedNO;
        Setup.saveFile();
    }
    
}
