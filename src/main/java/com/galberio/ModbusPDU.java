package com.galberio;

/**
 * State of the last Modbus command for a power distribution unit (GPSER3).
 */
public class ModbusPDU {
    public static byte lastCommand;
    public static int cmdResult;
    /**
     * This has fixed length 23, so each index used must be 0 to 22.
     */
    public static int[] commandStatus = new int[23];
}
