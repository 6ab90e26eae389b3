package com.galberio.nsio;

/**
 * Stand-in for the driver of the IRSER protocol (switched outlets), on the stand-in UPS.
 */
public class IRSER extends StandInDriver {

    public void changeSocket(byte socket, byte value, byte line) {
        asyncExecute(("changeSocket " + socket + " " + value + " " + line).getBytes());
    }

    public void resetSocket(byte socket) {
        asyncExecute(("resetSocket " + socket).getBytes());
    }
}
