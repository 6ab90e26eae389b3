/*
 * Passes all arguments to Setup.copyValues to fill Configuration.dataUPSConf.
 */
package com.galberio.setup;

public class SetUPSConf {
    public static void main(String[] args) throws Exception {
        Setup.copyValues(Configuration.dataUPSConf, args);
    }
}
