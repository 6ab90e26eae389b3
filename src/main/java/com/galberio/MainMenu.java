package com.galberio;

import com.galberio.setup.Setup;

import java.io.File;

/**
 * The terminal setup menu's start: `MainMenu` or `MainMenu readonly`.
 */
public class MainMenu {

    /**
     * This is checked once, at class load. An adapter that appears later is not seen until
     * restart.
     */
    public static boolean enableWifi = hasInterface("wlan0");
    public static String excuseNoWifi = enableWifi ? "" : "no Wi-Fi adapter";

    /** Whether the device has this network interface, with or without an address. */
    static boolean hasInterface(String name) {
        return new File("/sys/class/net/" + name).exists();
    }

    public static void main(String[] args) {
        // Only an exact "readonly" as the first argument counts. Other arguments are ignored.
        Setup.main(args.length > 0 && args[0].equals("readonly"));
        System.exit(0);
    }
}
