/*
 * Holds the device configuration as static fields shared by the whole program, filled from the
 * Expertsh settings store by decodeFlash and partly written back through a shell script by
 * encodeFlash. On/off switches live in dataAdditional as references to the shared selectedYES or
 * selectedNO arrays. Per-event choices live in dataModemLogic and dataEmailLogic as references to
 * selectedON/selectedOFF or selectedAND/selectedOR. The isEnabled, getTeleservice and
 * getModemLogic methods and encodeFlash test these slots by array identity, so a slot must hold
 * the marker array itself, not a copy. Until decodeFlash runs, most byte fields hold empty entries
 * or the built-in defaults.
 */
package com.galberio.setup;

import com.dalsemi.slush.command.sled.ByteBuffer;
import com.galberio.Expertsh;
import com.galberio.OneWire.DriverOneWire;

import java.io.IOException;
import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Configuration {

    /**
     * Marker for an enabled switch; slots are compared against this very array, so assign the
     * reference rather than an equal copy.
     */
    public static byte selectedYES[] = {0x1b, 0x5b, 0x30, 0x6d, 0x5b, 0x1b, 0x5b, 0x31, 0x3b, 0x33, 0x32, 0x6d, 0x4f,
        0x4e, 0x1b, 0x5b, 0x30, 0x6d, 0x2f, 0x6f, 0x66, 0x66,
        0x5d};
    /**
     * Marker for a disabled switch, and the starting value of every dataAdditional slot.
     */
    public static byte selectedNO[] = {0x1b, 0x5b, 0x30, 0x6d, 0x5b, 0x6f, 0x6e, 0x2f, 0x1b, 0x5b, 0x31, 0x3b, 0x33, 0x31,
        0x6d, 0x4f, 0x46, 0x46, 0x1b, 0x5b, 0x30, 0x6d, 0x5d};
    /**
     * Markers for column 3 of dataModemLogic: decodeFlash stores selectedAND when the matching
     * setting is true and selectedOR when it is false.
     */
    public static byte selectedAND[] = {0x41, 0x6e, 0x64};
    public static byte selectedOR[] = {0x4f, 0x72, 0x20};
    /**
     * Markers for an event being on or off in dataModemLogic and dataEmailLogic, tested by
     * reference.
     */
    public static byte selectedON[] = {0x58};
    public static byte selectedOFF[] = {0x30};
    public static byte separator = 35;
    public static byte[][] selectedPermission = {{45, 45, 45}, {49, 45, 45}, {45, 50, 45}, {45, 45, 51}, {49, 50, 45},
        {49, 45, 51}, {45, 50, 51}, {49, 50, 51}, {83, 69, 84}
    };

    public static byte[] selectedInputs = {49, 50, 51, 52, 53, 54, 45};

    /**
     * Thirteen switch slots, indexed as the setEnabled methods use them: 0 Telnet, 1 HTTP, 2
     * ModemTransmit, 3 SNMP, 4 UDP, 5 FTP, 6 DataLog, 7 ModemReceive, 8 Email, 9 Report, 10
     * SerialN, 11 Sensors, 12 WOL.
     */
    public static byte dataAdditional[][] = {
        selectedNO, selectedNO, selectedNO,
        selectedNO, selectedNO, selectedNO,
        selectedNO, selectedNO, selectedNO,
        selectedNO, selectedNO, selectedNO,
        selectedNO};
    public static byte dataUPSConf[][] = new byte[4][0];//prtk,name,address,serial
    public static byte dataIRMSConf[][] = new byte[8][0];
    public static byte dataNetConf[][] = new byte[6][0];
    public static byte dataModem[][] = new byte[7][0];//phones,modemtimings
    public static byte dataEmail[][] = new byte[7][0];//emailreceivers,sender,smtphost
    /**
     * Seven event rows; columns 0 to 2 hold on/off markers packed by getTeleservice1 to 3, and
     * column 3 holds the AND/OR marker packed by getModemLogic.
     */
    public static byte[][][] dataModemLogic = {
        {selectedOFF, selectedOFF, selectedOFF, selectedAND},
        {selectedOFF, selectedOFF, selectedOFF, selectedAND},
        {selectedOFF, selectedOFF, selectedOFF, selectedAND},
        {selectedOFF, selectedOFF, selectedOFF, selectedAND},
        {selectedOFF, selectedOFF, selectedOFF, selectedAND},
        {selectedOFF, selectedOFF, selectedOFF, selectedAND},
        {selectedOFF, selectedOFF, selectedOFF, selectedAND}
    };
    /**
     * Seven event rows by three email recipients; row i, column j mirrors the setting
     * email_rec<j>_evt<i> in both decodeFlash and encodeFlash.
     */
    public static byte[][][] dataEmailLogic = {
        {selectedOFF, selectedOFF, selectedOFF},
        {selectedOFF, selectedOFF, selectedOFF},
        {selectedOFF, selectedOFF, selectedOFF},
        {selectedOFF, selectedOFF, selectedOFF},
        {selectedOFF, selectedOFF, selectedOFF},
        {selectedOFF, selectedOFF, selectedOFF},
        {selectedOFF, selectedOFF, selectedOFF}
    };
    public static byte wakeOnLan[][] = new byte[8][0];//macs
    public static byte wakeOnLanDelay[][] = new byte[8][0];//timings
    public static byte dataMisc[][] = new byte[5][0];//-,udpport,syscontact,sysname,syslocation
    public static byte dataNTP[][] = new byte[4][0];
    public static byte accessList[][] = new byte[7][0];
    public static byte accessMask[][] = new byte[8][0];
    /**
     * Sixteen-bit sum of the UDP password bytes, low byte first, filled by decodeFlash.
     */
    public static byte[] udpPassword = new byte[2];
    /**
     * One code per output, 0 to 6; 6 is both the fallback decodeFlash uses and the code
     * AdvancedSensor stores for "-".
     */
    public static byte[] outputs = {6, 6, 6, 6, 6, 6, 6, 6};
    public static boolean normallyClose = false;

    // Packs the 8 event flags into one bitmask, event 0 in the lowest bit
    public static int getJSONTrap() {
        int t = 0x00;

        // Each pass shifts right and then may set bit 7, so event i ends in bit 7-i: only event 0
        // set gives 0x80, and only event 7 set gives 0x01.
        for (int i = 7; i > -1; i--) {
            t = (t >>> 1);
            if (Expertsh.getBool("jsontrap_evt" + i)) {
                t |= 0x80;
            }
        }
        return t;
    }

    /**
     * Packs the 7 event flags for recipient 0. Because of the shift order, event i lands in bit
     * 7-i and bit 0 stays 0. For example, only event 0 set gives 0x80, and only event 6 set gives
     * 0x02.
     */
    public static byte getEmail1() {
        byte t = 0x00;

        for (int i = dataEmailLogic.length - 1; i > -1; i--) {
            t = (byte) ((t & 0xff) >>> 1);
            if (Expertsh.getBool("email_rec0_evt" + i)) {
                t |= 0x80;
            }
        }
        return t;
    }

    /**
     * Same bit layout as getEmail1, read from the settings email_rec1_evt<i>.
     */
    public static byte getEmail2() {
        byte t = 0x00;

        for (int i = dataEmailLogic.length - 1; i > -1; i--) {
            t = (byte) ((t & 0xff) >>> 1);
            if (Expertsh.getBool("email_rec1_evt" + i)) {
                t |= 0x80;
            }
        }
        return t;
    }

    /**
     * Same bit layout as getEmail1, read from the settings email_rec2_evt<i>.
     */
    public static byte getEmail3() {
        byte t = 0x00;

        for (int i = dataEmailLogic.length - 1; i > -1; i--) {
            t = (byte) ((t & 0xff) >>> 1);
            if (Expertsh.getBool("email_rec2_evt" + i)) {
                t |= 0x80;
            }
        }
        return t;
    }

    /**
     * Same bit layout as getEmail1 over seven events read from the settings sms_0<i>; the event
     * count comes from dataEmailLogic's length.
     */
    public static byte getSMS1() {
        byte t = 0x00;

        for (int i = dataEmailLogic.length - 1; i > -1; i--) {
            t = (byte) ((t & 0xff) >>> 1);
            if (Expertsh.getBool("sms_0" + i)) {
                t |= 0x80;
            }
        }
        return t;
    }

    /**
     * As getSMS1, from the settings sms_1<i>.
     */
    public static byte getSMS2() {
        byte t = 0x00;

        for (int i = dataEmailLogic.length - 1; i > -1; i--) {
            t = (byte) ((t & 0xff) >>> 1);
            if (Expertsh.getBool("sms_1" + i)) {
                t |= 0x80;
            }
        }
        return t;
    }

    /**
     * As getSMS1, from the settings sms_2<i>.
     */
    public static byte getSMS3() {
        byte t = 0x00;

        for (int i = dataEmailLogic.length - 1; i > -1; i--) {
            t = (byte) ((t & 0xff) >>> 1);
            if (Expertsh.getBool("sms_2" + i)) {
                t |= 0x80;
            }
        }
        return t;
    }

    
    /**
     * Packs column 0 of dataModemLogic with the getEmail1 layout, so row i lands in bit 7-i; a row
     * counts only if it holds the selectedON array itself.
     */
    public static byte getTeleservice1() {
        byte t = 0x00;

        for (int i = dataModemLogic.length - 1; i > -1; i--) {
            t = (byte) ((t & 0xff) >>> 1);
            if (dataModemLogic[i][0] == selectedON) {
                t |= 0x80;
            }
        }
        return t;
    }

    /**
     * Same packing for column 1.
     */
    public static byte getTeleservice2() {
        byte t = 0x00;

        for (int i = dataModemLogic.length - 1; i > -1; i--) {
            t = (byte) ((t & 0xff) >>> 1);
            if (dataModemLogic[i][1] == selectedON) {
                t |= 0x80;
            }
        }
        return t;
    }
 
    /**
     * Same packing for column 2.
     */
    public static byte getTeleservice3() {
        byte t = 0x00;

        for (int i = dataModemLogic.length - 1; i > -1; i--) {
            t = (byte) ((t & 0xff) >>> 1);
            if (dataModemLogic[i][2] == selectedON) {
                t |= 0x80;
            }
        }
        return t;
    }
    
    /**
     * Packs column 3, setting the bit for rows holding selectedOR; decodeFlash stores selectedOR
     * when modem_3<i> is false, so a set bit means that setting was off.
     */
    public static byte getModemLogic() {
        byte t = 0x00;

        for (int i = dataModemLogic.length - 1; i > -1; i--) {
            t = (byte) ((t & 0xff) >>> 1);
            if (dataModemLogic[i][3] == selectedOR) {
                t |= 0x80;
            }
        }
        return t;
    }

    /**
     * Array equals compares identity, so this is true only while slot 12 holds selectedYES itself.
     */
    public static boolean isEnabledWakeOnLan() {
        return dataAdditional[12].equals(selectedYES);
    }

    /**
     * Slot 11 is written by decodeFlash from sensors_enable, by setEnabledSensors and by
     * AdvancedSensor.
     */
    public static boolean isEnabled1Wire() {
        return dataAdditional[11].equals(selectedYES);
    }

    public static boolean isEnabledSerialN() {
        return dataAdditional[10].equals(selectedYES);
    }

    /**
     * decodeFlash never fills slot 2, so only setEnabledModemTransmit or the initial selectedNO
     * decides this.
     */
    public static boolean isEnabledModemTransmit() {
        return dataAdditional[2].equals(selectedYES);
    }

    /**
     * Slot 7 is likewise set only by setEnabledModemReceive.
     */
    public static boolean isEnabledModemReceive() {
        return dataAdditional[7].equals(selectedYES);
    }

    /**
     * Reads the setting directly, so a value written by setEnabledDataLog into slot 6 does not
     * change this result.
     */
    public static boolean isEnabledDataLog() {
        return Expertsh.getBool("datalog_enable");
    }

    public static boolean isEnabledFTP() {
        return dataAdditional[5].equals(selectedYES);
    }

    /**
     * True if either HTTP or HTTPS is on in the settings store; slot 1, written by setEnabledHTTP,
     * is not consulted.
     */
    public static boolean isEnabledHTTP() {
        return Expertsh.getBool("http_enable") || Expertsh.getBool("https_enable");
    }

    /**
     * decodeFlash fills slot 0 from ssh_enable.
     */
    public static boolean isEnabledTelnet() {
        return dataAdditional[0].equals(selectedYES);
    }

    public static boolean isEnabledUDP() {
        return dataAdditional[4].equals(selectedYES);
    }

    public static boolean isEnabledSMS() {
        return Expertsh.getBool("sms_enable");
    }
    
     public static boolean isEnabledEmail() {
        return Expertsh.getBool("email_enable");
    }
     
    /**
     * True when either the daily or the weekly report setting is on.
     */
    public static boolean isEnabledSPAMmail() {
        return Expertsh.getBool("email_report_daily")||Expertsh.getBool("email_report_weekly");
    }    

    /**
     * Each setter stores the shared marker reference, which the identity checks in the isEnabled
     * methods and encodeFlash rely on.
     */
    public static void setEnabledTelnet(boolean b) {
        dataAdditional[0] = (b) ? selectedYES : selectedNO;
    }

    public static void setEnabledHTTP(boolean b) {
        dataAdditional[1] = (b) ? selectedYES : selectedNO;
    }

    public static void setEnabledModemTransmit(boolean b) {
        dataAdditional[2] = (b) ? selectedYES : selectedNO;
    }
    
    public static void setEnabledModemReceive(boolean b){
         dataAdditional[7] = (b) ? selectedYES : selectedNO;
    }

    public static void setEnabledSNMP(boolean b) {
        dataAdditional[3] = (b) ? selectedYES : selectedNO;
    }

    public static void setEnabledUDP(boolean b) {
        dataAdditional[4] = (b) ? selectedYES : selectedNO;
    }

    public static void setEnabledFTP(boolean b) {
        dataAdditional[5] = (b) ? selectedYES : selectedNO;
    }

    public static void setEnabledDataLog(boolean b) {
        dataAdditional[6] = (b) ? selectedYES : selectedNO;
    }

     public static void setEnabledEmail(boolean b) {
        dataAdditional[8] = (b) ? selectedYES : selectedNO;
    }
     
     public static void setEnabledReport(boolean b) {
        dataAdditional[9] = (b) ? selectedYES : selectedNO;
    }     
     
    public static void setEnabledSerialN(boolean b) {
        dataAdditional[10] = (b) ? selectedYES : selectedNO;
    }

    public static void setEnabledSensors(boolean b) {
        dataAdditional[11] = (b) ? selectedYES : selectedNO;
    }

    public static void setEnabledWOL(boolean b) {
        dataAdditional[12] = (b) ? selectedYES : selectedNO;
    }

    /**
     * Reads snmp_enable, while slot 3 comes from snmpv1_enable in decodeFlash or from
     * setEnabledSNMP; neither affects this result.
     */
    public static boolean isEnabledSNMP() {
        return Expertsh.getBool("snmp_enable");
    }

    /**
     * Pushes the email settings out through the shell script, waiting for each call in turn. A script
     * that can't be started throws; an interrupt stops the remaining writes and gives false.
     */
    public static boolean encodeFlash() throws IOException {
        try {
            // A slot counts as true only when it holds the selectedYES array itself.
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "email_enable", (dataAdditional[8] == Configuration.selectedYES) ? "true" : "false"}).waitFor();
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "email_report_enable", (dataAdditional[9] == Configuration.selectedYES) ? "true" : "false"}).waitFor();

            // new String decodes with the platform default charset, the same one getBytes uses
            // when decodeFlash fills dataEmail.
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "email_receiver1", new String(dataEmail[0])}).waitFor();
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "email_receiver2", new String(dataEmail[1])}).waitFor();
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "email_receiver3", new String(dataEmail[2])}).waitFor();

            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "email_sender", new String(dataEmail[3])}).waitFor();
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "email_server", new String(dataEmail[6])}).waitFor();

            // One script run per event and recipient, 7 × 3 = 21 in all, using the same key form
            // that decodeFlash reads.
            for(int i = 0; i < dataEmailLogic.length; i++) {
                for(int j = 0; j < dataEmailLogic[i].length; j++) {
                    Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "email_rec" + j + "_evt" + i, (dataEmailLogic[i][j] == Configuration.selectedON) ? "true" : "false"}).waitFor();
                }
            }
        } catch(InterruptedException e) {
            Logger.getLogger(Configuration.class.getName()).log(Level.SEVERE, null, e);
            // Restores the interrupt flag so callers can still see the interrupt after false is
            // returned.
            Thread.currentThread().interrupt();
            return false;
        }

        return true;
    }

    /**
     * Reloads every field from the settings store. Outputs and thresholds fall back to defaults
     * when a value can't be read, and firewall entries that don't resolve are logged and kept as
     * text.
     */
    public static void decodeFlash(boolean writeHTML) {
        // Adds the password bytes as signed values and keeps the low 16 bits in two bytes, low
        // byte first; for example "abc" gives 97+98+99 = 294 = 0x126, stored as 0x26 then 0x01,
        // and an empty password gives 0, 0.
        int udpPass = 0x00;
        byte udp[] = Expertsh.getNotNull("udp_password");
        for(int i = 0; i < udp.length; i++) {
            udpPass += udp[i];
        }
        udpPassword[0] = (byte) (udpPass & 0xff);
        udpPassword[1] = (byte) (udpPass >> 8);

        dataUPSConf[0] = Expertsh.get("device_prtk").getBytes();
        dataUPSConf[1] = Expertsh.get("device_name").getBytes();
        dataUPSConf[2] = Expertsh.get("device_address").getBytes();
        dataUPSConf[3] = Expertsh.get("device_serial").getBytes();

        accessMask[0] = Expertsh.get("ip_firewall1").getBytes();
        accessMask[1] = Expertsh.get("ip_firewall2").getBytes();
        accessMask[2] = Expertsh.get("ip_firewall3").getBytes();
        accessMask[3] = Expertsh.get("ip_firewall4").getBytes();
        accessMask[4] = Expertsh.get("ip_firewall5").getBytes();
        accessMask[5] = Expertsh.get("ip_firewall6").getBytes();
        accessMask[6] = Expertsh.get("ip_firewall7").getBytes();
        accessMask[7] = Expertsh.get("ip_firewall8").getBytes();

        // Each entry becomes raw address bytes after '*' is replaced by 255, so "10.0.*.*" becomes
        // the four bytes 10, 0, 255, 255; getByName also accepts a host name. On failure the entry
        // keeps its text bytes, so later readers may see either form.
        for(int i = 0; i < accessMask.length; i++) {
            try {
                accessMask[i] = InetAddress.getByName(new String(cambiaAsterischiCon255(accessMask[i]))).getAddress();
            } catch(Exception ex) {
                Logger.getLogger(Configuration.class.getName()).severe("Invalid address: " + new String(accessMask[i]));
            }
        }

        dataModem[0] = Expertsh.getNotNull("modem_phone_1");
        dataModem[1] = Expertsh.getNotNull("modem_phone_2");
        dataModem[2] = Expertsh.getNotNull("modem_phone_3");
        dataModem[3] = Expertsh.get("modem_init").getBytes();
        dataModem[4] = Expertsh.get("modem_dial").getBytes();
        dataModem[5] = Expertsh.get("modem_repeat").getBytes();
        dataModem[6] = Expertsh.get("modem_delay").getBytes();

        // Slots 4 and 5 are not filled here; encodeFlash writes back the same five slots read
        // here.
        dataEmail[0] = Expertsh.get("email_receiver1").getBytes();
        dataEmail[1] = Expertsh.get("email_receiver2").getBytes();
        dataEmail[2] = Expertsh.get("email_receiver3").getBytes();
        dataEmail[3] = Expertsh.get("email_sender").getBytes();
        dataEmail[6] = Expertsh.get("email_server").getBytes();

        // Slot 0 stays as it was; getMiscValue(1) turns the udp_port text into a number.
        dataMisc[1] = Expertsh.get("udp_port").getBytes();
        dataMisc[2] = Expertsh.getNotNull("snmp_syscontact");
        dataMisc[3] = Expertsh.getNotNull("snmp_sysname");
        dataMisc[4] = Expertsh.getNotNull("snmp_syslocation");

        // Slots 2 and 7 are not set here and keep their previous values; slot 0 comes from
        // ssh_enable.
        dataAdditional[0] = (Expertsh.getBool("ssh_enable")) ? selectedYES : selectedNO;
        dataAdditional[1] = (Expertsh.getBool("http_enable")) ? selectedYES : selectedNO;
        dataAdditional[3] = (Expertsh.getBool("snmpv1_enable")) ? selectedYES : selectedNO;
        dataAdditional[4] = (Expertsh.getBool("udp_enable")) ? selectedYES : selectedNO;
        dataAdditional[5] = (Expertsh.getBool("ftp_enable")) ? selectedYES : selectedNO;
        dataAdditional[6] = (Expertsh.getBool("datalog_enable")) ? selectedYES : selectedNO;
        dataAdditional[8] = (Expertsh.getBool("email_enable")) ? selectedYES : selectedNO;
        dataAdditional[9] = (Expertsh.getBool("email_report_enable")) ? selectedYES : selectedNO;
        dataAdditional[10] = (Expertsh.getBool("serialn_enable")) ? selectedYES : selectedNO;
        dataAdditional[11] = (Expertsh.getBool("sensors_enable")) ? selectedYES : selectedNO;
        dataAdditional[12] = (Expertsh.getBool("wol_enable")) ? selectedYES : selectedNO;

        // Row i, column j comes from the setting modem_<j><i>, for example modem_30 for row 0's
        // combiner; in column 3 true gives selectedAND and false gives selectedOR, and in the
        // other columns true gives selectedON and false gives selectedOFF.
        for(int i = 0; i < dataModemLogic.length; i++) {
            for(int j = 0; j < dataModemLogic[i].length; j++) {
                if(j == 3) {
                    dataModemLogic[i][j] = (Expertsh.getBool("modem_" + j + "" + i)) ? selectedAND : selectedOR;
                } else {
                    dataModemLogic[i][j] = (Expertsh.getBool("modem_" + j + "" + i)) ? selectedON : selectedOFF;
                }
            }
        }

        // Row is event i and column is recipient j, matching the keys encodeFlash writes.
        for(int i = 0; i < dataEmailLogic.length; i++) {
            for(int j = 0; j < dataEmailLogic[i].length; j++) {
                dataEmailLogic[i][j] = (Expertsh.getBool("email_rec" + j + "_evt" + i)) ? selectedON : selectedOFF;
            }
        }

        dataIRMSConf[0] = Expertsh.getNotNull("irms_name0");
        dataIRMSConf[1] = Expertsh.getNotNull("irms_name1");
        dataIRMSConf[2] = Expertsh.getNotNull("irms_name2");
        dataIRMSConf[3] = Expertsh.getNotNull("irms_name3");
        dataIRMSConf[4] = Expertsh.getNotNull("irms_name4");
        dataIRMSConf[5] = Expertsh.getNotNull("irms_name5");
        dataIRMSConf[6] = Expertsh.getNotNull("irms_name6");
        dataIRMSConf[7] = Expertsh.getNotNull("irms_name7");

        wakeOnLan[0] = Expertsh.getNotNull("wol_mac1");
        wakeOnLan[1] = Expertsh.getNotNull("wol_mac2");
        wakeOnLan[2] = Expertsh.getNotNull("wol_mac3");
        wakeOnLan[3] = Expertsh.getNotNull("wol_mac4");
        wakeOnLan[4] = Expertsh.getNotNull("wol_mac5");
        wakeOnLan[5] = Expertsh.getNotNull("wol_mac6");
        wakeOnLan[6] = Expertsh.getNotNull("wol_mac7");
        wakeOnLan[7] = Expertsh.getNotNull("wol_mac8");

        wakeOnLanDelay[0] = Expertsh.getNotNull("wol_delay1");
        wakeOnLanDelay[1] = Expertsh.getNotNull("wol_delay2");
        wakeOnLanDelay[2] = Expertsh.getNotNull("wol_delay3");
        wakeOnLanDelay[3] = Expertsh.getNotNull("wol_delay4");
        wakeOnLanDelay[4] = Expertsh.getNotNull("wol_delay5");
        wakeOnLanDelay[5] = Expertsh.getNotNull("wol_delay6");
        wakeOnLanDelay[6] = Expertsh.getNotNull("wol_delay7");
        wakeOnLanDelay[7] = Expertsh.getNotNull("wol_delay8");

        // A bad value for one output resets just that output to 6; a failure reading the
        // normally-close flag resets all outputs to 6, including ones already read, and sets the
        // flag to false.
        try {
            for(int i = 0; i < outputs.length; i++) {
                try {
                    outputs[i] = (byte) Expertsh.getInt("sensors_output" + i);
                } catch(Exception ex) {
                    outputs[i] = 6;
                }
            }
            normallyClose = Expertsh.getBool("sensors_normallyclose");
        } catch(Exception e) {
            Logger.getLogger(Configuration.class.getName()).log(Level.SEVERE, null, e);
            for(int k = 0; k < outputs.length; k++) {
                outputs[k] = 6;
            }
            normallyClose = false;
        }

        // If any of the three temperature values fails, all three take the defaults, including
        // ones already read; the humidity group below works the same way and on its own.
        try {
            DriverOneWire.sogliaHtemp = Expertsh.getInt("sensors_threshold_ht");
            DriverOneWire.sogliaLtemp = Expertsh.getInt("sensors_threshold_lt");
            DriverOneWire.isteresiT = Expertsh.getInt("sensors_histeresis_t");
        } catch(Exception eTemp) {
            DriverOneWire.sogliaHtemp = 300;
            DriverOneWire.sogliaLtemp = 50;
            DriverOneWire.isteresiT = 20;
        }
        try {
            DriverOneWire.sogliaHhum = Expertsh.getInt("sensors_threshold_hh");
            DriverOneWire.sogliaLHum = Expertsh.getInt("sensors_threshold_lh");
            DriverOneWire.isteresiH = Expertsh.getInt("sensors_histeresis_h");
        } catch(Exception eHum) {
            DriverOneWire.sogliaHhum = 100;
            DriverOneWire.sogliaLHum = 0;
            DriverOneWire.isteresiH = 5;
        }
    }

    /**
     * Reads entry j of dataMisc as ASCII decimal digits: each byte's low four bits give the digit,
     * multiplied by ten once per later position. For example "161" gives 1×100 + 6×10 + 1 = 161,
     * and an empty entry gives 0. No digit check is made, so any other character adds its low four
     * bits.
     */
    public static int getMiscValue(int j) {
        int val = 0x0;
        int tval = 0x0;
        for(int i = dataMisc[j].length - 1; i > -1; i--) {
            tval = (dataMisc[j][i] & 0xF);
            for(int z = i; z < dataMisc[j].length - 1; z++) {
                tval *= 10;
            }
            val += tval;
        }

        return val;
    }

    // Replaces '*' wildcards in an address with "255"
    private static byte[] cambiaAsterischiCon255(byte ddr[]) {
        ByteBuffer bb = new ByteBuffer();

        for(int i = 0; i < ddr.length; i++) {
            if(ddr[i] != '*') {
                bb.append((char) ddr[i]);
            } else {
                bb.append("255");
            }
        }

        return bb.toByteArray();
    }
}
