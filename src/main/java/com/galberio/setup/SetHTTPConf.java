/*
 * Loads the configuration, turns HTTP on if the first argument is "on" and off otherwise, then
 * saves.
 */
package com.galberio.setup;

import java.io.IOException;

public class SetHTTPConf {
    public static void main(String args[])throws IOException {  
        Setup.loadFlash();
        Configuration.dataAdditional[1]=(args[0].equals("on"))?Configuration.selectedYES:Configuration.selectedNO;
        Setup.saveFile();
    }
    
}
