package com.dalsemi.system;

/**
 * Stand-in for the device's operating system: reboot says so and ends the program; it never
 * reboots this machine.
 */
public class TINIOS {

    public static void reboot() {
        System.out.println("\r\nThe device reboots now.\r");
        System.exit(0);
    }
}
