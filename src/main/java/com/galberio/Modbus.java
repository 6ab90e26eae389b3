package com.galberio;

/**
 * State of the last Modbus command that SNMPv3 handed on, for its command result register.
 */
public class Modbus {
    public static int commandCode;
    public static byte lastCommand;
    public static byte lastCommandSHOW;
    public static boolean filteredField;
    public static int cmdResult;
    public static int[] commandStatus = new int[8];
    public static int cabinet;
    public static int module;

    public static boolean isValidCabinet() {
        // cabinet and module hold ASCII digit characters, not numbers: '0' is 48 and '9' is 57.
        return cabinet >= '0' && cabinet <= '9';
    }

    public static boolean isValidModule() {
        // Modules run only from '0' to '7'.
        return module >= '0' && module <= '7';
    }
}
