package com.galberio.OneWire;

import com.galberio.setup.Configuration;

/**
 * The 1-Wire sensors' alarm thresholds (temperatures in tenths of a degree, humidity in percent)
 * and their hysteresis.
 */
public class DriverOneWire {
    /**
     * The values are in tenths: 300 is 30.0 degrees, 50 is 5.0 degrees, and the hysteresis of 20
     * is 2.0 degrees.
     */
    public static int sogliaHtemp = 300;
    public static int sogliaLtemp = 50;
    public static int isteresiT = 20;
    public static int sogliaHhum = 100;
    public static int sogliaLHum = 0;
    public static int isteresiH = 5;

    /**
     * Sensor checks run only while the configuration enables 1-Wire.
     */
    public static boolean isRunning() {
        return Configuration.isEnabled1Wire();
    }
}
