/*
 * Command-line entry point that loads the stored configuration, replaces the 1-Wire temperature
 * and humidity thresholds, the eight output assignments, the contact mode and the sensor switch
 * with values from sixteen arguments, then saves. A missing argument or a non-numeric threshold
 * throws before Setup.saveFile runs, so nothing is written.
 */
package com.galberio.setup;

import com.galberio.OneWire.DriverOneWire;

public class AdvancedSensor {
    public static void main(String args[]) throws Exception {
        Setup.loadFlash();

        DriverOneWire.sogliaHtemp = Integer.parseInt(args[0]);
        DriverOneWire.sogliaLtemp = Integer.parseInt(args[1]);
        DriverOneWire.isteresiT = Integer.parseInt(args[2]);
        DriverOneWire.sogliaHhum = Integer.parseInt(args[3]);
        DriverOneWire.sogliaLHum = Integer.parseInt(args[4]);
        DriverOneWire.isteresiH = Integer.parseInt(args[5]);

        // Arguments 6 to 13 give one code per output: "1" to "6" become 0 to 5, "-" becomes 6, and
        // any other text leaves 0.
        for (int i = 0; i < 8; i++) {
            byte value = 0;



            if (args[6 + i].equals("1")) {
                value = 0;
            }
            if (args[6 + i].equals("2")) {
                value = 1;
            }
            if (args[6 + i].equals("3")) {
                value = 2;
            }
            if (args[6 + i].equals("4")) {
                value = 3;
            }
            if (args[6 + i].equals("5")) {
                value = 4;
            }
            if (args[6 + i].equals("6")) {
                value = 5;
            }
            if (args[6 + i].equals("-")) {
                value = 6;
            }



            Configuration.outputs[i] = value;
        }
        // Any text other than "normally_open" selects normally closed.
        Configuration.normallyClose = !args[14].equals("normally_open");
        Configuration.dataAdditional[11] = (args[15].equals("on")) ? Configuration.selectedYES : Configuration.selectedNO;
        Setup.saveFile();
    }
}
