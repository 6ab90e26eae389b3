package com.dalsemi.slush;

/**
 * Stand-in for the device's shell: its version and the system's.
 */
public class Slush {

    public static final String SLUSH_VERSION = "stand-in shell 1.0";

    public static String getSystemVersion() {
        return System.getProperty("os.name") + " " + System.getProperty("os.version");
    }
}
