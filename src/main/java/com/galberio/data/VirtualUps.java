package com.galberio.data;

/**
 * The UPS's last readings, as the driver polls them. A new one is a UPS that has not answered yet.
 */
public class VirtualUps {
    /**
     * Everything reads zero, false or '0' until read fills it in. The poll compares each flag with
     * the previous VirtualUps.
     */
    public boolean BATTERYWORK, BATTERYLOW, BATTERYCHARGING, ONBYPASS, OUTPUTPOWERED, BOOSTACT, BUCKACT, BLACKA, BLACKB;
    public int BATTERYESTTIME, BATTERYESTCHARG, BATTERYVOLTAGE, BATTERYCURRENT, SYSTEMTEMP;
    public int INPUTFREQUENCY, INPUTFREQUENCY2, INPUTVOLTAGE, INPUTVOLTAGE2, INPUTVOLTAGE3, INPUTCURRENT, INPUTCURRENT2, INPUTCURRENT3;
    public int OUTPUTFREQUENCY, OUTPUTVOLTAGE, OUTPUTVOLTAGE2, OUTPUTVOLTAGE3, OUTPUTCURRENT, OUTPUTCURRENT2, OUTPUTCURRENT3;
    public int OUTPUTPOWER, OUTPUTPOWER2, OUTPUTPOWER3, OUTPUTLOAD, OUTPUTLOAD2, OUTPUTLOAD3;
    public int OUTPUTCURRENTP1, OUTPUTCURRENTP2, OUTPUTCURRENTP3;
    public int BYPASSFREQUENCY, BYPASSVOLTAGE, BYPASSVOLTAGE2, BYPASSVOLTAGE3;
    public int THRESHOLDI, THRESHOLDHOLE, PHASEDIFF, HOLEA, HOLEB;
    public int NOMINALPOWERVA, NOMINALPOWERW, NOMINALBATTVOLT, NOMINALBATTCAP, NOMINALOUTVOLT, NOMINALOUTFREQ;
    public int VBATPLUS, VBATMINUS, IBATPLUS, IBATMINUS, INVTEMP, RECTTEMP, TEMP1, TEMP2, TEMP3, TEMP4;
    public int SENTRFLAGS1, SENTRFLAGS2, SENTRFLAGS3, SENTRFLAGS4, SENTRFLAGS5, SENTRFLAGS6, SENTRFLAGS7, SENTRFLAGS8;
    public int CHAR103, CHAR104, CHAR105, CHAR106, CHAR107, CHAR108, CHAR109, CHAR110;
    public char UPSTYPE = '0', IOCONFIGURATION = '0', BOOSTCONF = '0', BUCKCONF = '0';
    /**
     * UPSMODEL starts empty rather than null.
     */
    public byte[] UPSMODEL = new byte[0];
    /**
     * Code filling these arrays must keep their lengths. The poll indexes OVERLOADI against the
     * previous object's, 8 each.
     */
    public byte[] UPSSWVERSION = new byte[6];
    public byte[] PANELDATA = new byte[16];
    public byte[] STATUSCODE = new byte[12];
    public int[] STATUSCODETT2 = new int[11];
    public int[] IOUT = new int[8];
    public int[] OUTPUTLOADS = new int[8];
    public boolean[] OUTNOTACTIVE = new boolean[8];
    public boolean[] ONB = new boolean[8];
    public boolean[] OVERLOADI = new boolean[8];
    /**
     * Six 1-Wire sensors, four bytes each: type (0 temperature, 1 with humidity, 2 with two inputs,
     * -1 none), humidity or input bits (-1 while not answering), temperature high and low byte.
     */
    public byte[] ONEWIRE = {-1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0};
}
