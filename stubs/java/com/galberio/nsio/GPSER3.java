package com.galberio.nsio;

/**
 * Stand-in for the driver of the GPSER3 protocol (power distribution units), on the stand-in UPS.
 */
public class GPSER3 extends StandInDriver {

    public byte[] commandDelete(byte output) {
        return ("commandDelete " + (char) output).getBytes();
    }

    public byte[] testPanel() {
        return "testPanel".getBytes();
    }
}
