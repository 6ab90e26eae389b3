/*
 * Loads the stored configuration and saves it again with no changes in between.
 */
package com.galberio.setup;

import java.io.IOException;

public class RefreshConf {
    public static void main(String args[])throws IOException {  
        Setup.loadFlash();
        Setup.saveFile();
    }
    
}
