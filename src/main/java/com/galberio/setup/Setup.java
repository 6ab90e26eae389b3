/*
 * Runs a text-mode setup console on an ANSI terminal: it draws menus with escape sequences, moves
 * a "<--" marker between rows, and lets the user edit the network fields, switch the sensor
 * service, manage 1-Wire sensors, and save, revert or reset the configuration. Settings live in
 * static arrays of Configuration. readFlash and loadFlash fill them from a config file and from
 * Expertsh keys, resetDefaults fills them from the default tables here, and saveFile pushes them
 * out one key at a time through setConfig.sh and then runs a sync script. The screens share the
 * static streams, the current row index and the gotoRow buffer, so main must set the streams
 * before any screen draws. A lone Esc leaves a screen, while Esc followed by more buffered bytes
 * is read as an arrow key. A lock file, refreshed every 10 seconds by a background thread, marks
 * an open session and is deleted when the session loop ends.
 */
package com.galberio.setup;

import com.dalsemi.shell.server.SystemInputStream;
import com.dalsemi.slush.Slush;
import com.dalsemi.system.TINIOS;
import com.dalsemi.tininet.TININet;
import com.galberio.Expertsh;
import com.galberio.MainMenu;
import com.galberio.NetMan;
import com.galberio.OneWire.DriverOneWire;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URLDecoder;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Setup {

    /**
     * Loads the stored configuration. It reads the file in one go, splits it on whitespace and
     * takes seven tokens in a fixed order, skipping the first, fourth and sixth. Token two goes to
     * NTP slot 1, token three to slot 3, token five to slot 2 and token seven to slot 0. Extra
     * tokens are ignored, and fewer than seven throw NoSuchElementException.
     */
    public static void readFlash(boolean writeHTML) {
        try {
            FileInputStream in = new FileInputStream(new File("/home/ftproot/cfg/acron.conf"));
            // The buffer is sized from available() and filled by a single read call, so the text
            // parsed is whatever that one read returns.
            byte[] bc = new byte[in.available()];
            in.read(bc);
            in.close();
            StringTokenizer st = new StringTokenizer(new String(bc));
            // tokens are expected in a fixed order
            st.nextToken();
            Configuration.dataNTP[1] = st.nextToken().getBytes();
            Configuration.dataNTP[3] = st.nextToken().getBytes();
            st.nextToken();
            Configuration.dataNTP[2] = st.nextToken().getBytes();
            st.nextToken();
            Configuration.dataNTP[0] = st.nextToken().getBytes();
            // decodeFlash runs inside the try, so if it throws, the defaults are loaded and
            // decoded once more.
            Configuration.decodeFlash(writeHTML);
            System.out.println("Loaded configuration!");
        } catch (Exception e) {
            // A missing file, too few tokens or a failed decode all land here. resetDefaults
            // replaces every NTP slot, including any already filled above, and sets the status to
            // default data. A failure of this second decode leaves readFlash.
            resetDefaults();
            Configuration.decodeFlash(writeHTML);
        }

    }
    /**
     * ANSI escape sequences written straight to the terminal, each made of byte 27 (Esc) and '['.
     * Those ending in 'm' set text attributes, 'H' positions the cursor, 'J' and 'K' clear the
     * screen or the line, and 'A' to 'D' move the cursor.
     */
    static final byte[] CONCEALED = {27, '[', '8', 'm'};
    static final byte[] REVERSE = {27, '[', '7', 'm'};
    static final byte[] BLINK_ON = {27, '[', '5', 'm'};
    static final byte[] UNDERSCORE_ON = {27, '[', '4', 'm'};
    /**
     * BOLD_ON0 and BOLD_OFF0 are both the attribute reset sequence; main points BOLD_ON and
     * BOLD_OFF at this pair, so menus draw in the terminal's default attributes.
     */
    static final byte[] BOLD_ON0 = {27, '[', '0', 'm'};
    public static final byte[] BOLD_OFF0 = {27, '[', '0', 'm'};
    /**
     * Bytes 65 to 68 are 'A' to 'D'. As output they move the cursor one cell up, down, right or
     * left. A terminal sends the same final bytes for the arrow keys, which is why the key readers
     * compare codes with 65 and 66.
     */
    static final byte[] FRECCIA_SU = {27, '[', 65};
    static final byte[] FRECCIA_GIU = {27, '[', 66};
    static final byte[] FRECCIA_DX = {27, '[', 67};
    static final byte[] FRECCIA_SX = {27, '[', 68};
    /**
     * Bold plus colour attribute pairs in the same form; the shown main selects only the reset
     * pair.
     */
    static final byte[] BOLD_OFF1 = {27, '[', '1', ';', '3', '2', ';', '4', '0', 'm'};
    static final byte[] BOLD_ON1 = {27, '[', '1', ';', '3', '7', 'm'};
    static final byte[] BOLD_OFF2 = {27, '[', '1', ';', '3', '0', ';', '4', '4', 'm'};
    static final byte[] BOLD_ON2 = {27, '[', '1', ';', '3', '7', 'm'};
    static final byte[] BOLD_OFF3 = {27, '[', '1', ';', '3', '0', ';', '4', '7', 'm'};
    static final byte[] BOLD_ON3 = {27, '[', '1', ';', '3', '0', 'm'};
    /**
     * Attribute sequences used by every screen. They stay null until main assigns them, so writing
     * them earlier throws.
     */
    public static byte[] BOLD_ON;
    public static byte[] BOLD_OFF;
    public static final byte[] CRLF = {13, 10};
    static final byte[] SAVE_CURSOR = {27, '[', 's'};
    static final byte[] RESTOR_CURSOR = {27, '[', 'u'};
    public static final byte[] CLEAR_DISPLAY = {27, '[', '2', 'J'};
    /**
     * Moves the cursor to the top-left corner; terminals treat row and column 0 as 1.
     */
    public static final byte[] RESET_CURSOR = {27, '[', '0', ';', '0', 'H'};
    /**
     * Erases from the cursor to the end of the line. The prompts use it after rewriting MENUSTRING
     * to wipe the longer question that stood there.
     */
    static final byte[] CANC_LINE = {27, '[', 'K'};
    static byte[] CLEAR_LINE = {27, '[', '2', 'K'};
    static byte[] DELETE_CHAR = {27, '[', 'P'};
    static final byte[] SYS_MSG = {27, '[', '2', '3', ';', '0', 'H'};
    static final byte[] FRECCIA_2SU = {27, '[', '2', 'A'};
    static final byte[] FRECCIA_2GIU = {27, '[', '2', 'B'};
    static final byte[] FRECCIA_3SX = {27, '[', '3', 'D'};
    /**
     * Moves the cursor 80 columns left, which brings it to the start of the line on a terminal up
     * to 80 columns wide; used when echoing script output.
     */
    static final byte[] FRECCIA_30SX = {27, '[', '8', '0', 'D'};
    /**
     * The terminal bell control byte.
     */
    static final byte BEEP = 7;
    static byte[] MENUSTRING = "Press [Esc] to quit".getBytes();
    static byte[] QUITSTRING = "Press [Esc] to quit".getBytes();
    static byte[] CURDATE = "\r\nCurrent date is ".getBytes();
    static byte[] INVDATA = "\r\nInvalid data.\r\n".getBytes();
    static byte[] YNSTRING = "Press [Y] to accept settings, [N] to return".getBytes();
    /**
     * Status texts for the bottom line, indexed by dataStatus: 0 flash, 1 file, 2 default, 3
     * changed. In the shown code, loadFlash and main set 0 and resetDefaults sets 2.
     */
    static byte[][] dataStatusString = {
        {'D', 'a', 't', 'a', ' ', 'f', 'r', 'o', 'm', ' ', 'f', 'l', 'a', 's', 'h'},
        {'D', 'a', 't', 'a', ' ', 'f', 'r', 'o', 'm', ' ', 'f', 'i', 'l', 'e'},
        {'D', 'e', 'f', 'a', 'u', 'l', 't', ' ', 'd', 'a', 't', 'a'},
        {'C', 'h', 'a', 'n', 'g', 'e', 'd', ' ', 'd', 'a', 't', 'a'}};
    /**
     * The marker and three blanks of the same width. eraseArrow steps back three cells and writes
     * delArrow, so both must stay three bytes long to match FRECCIA_3SX.
     */
    static byte[] arrow = {'<', '-', '-'};
    static byte[] delArrow = {' ', ' ', ' '};
    /**
     * Access patterns for the security table: defaultSecurity gives the first entry allAccess and
     * the other six noAccess.
     */
    static byte[] allAccess = {'*', '.', '*', '.', '*', '.', '*'};
    static byte[] noAccess = {'0', '.', '0', '.', '0', '.', '0'};
    public static byte[] separator = {' ', '-', ' '};
    /**
     * Index into dataStatusString; it must stay in 0..3 or bottomMenu and printMain throw.
     */
    static byte dataStatus;

    /**
     * Applies values supplied as URL-encoded strings. loadFlash first reloads the stored
     * configuration, then each slot of dest gets the decoded UTF-8 text of the matching source
     * entry, and saveFile writes the result. Decoding turns '+' into a space and "%41" into 'A'.
     * source needs at least dest.length entries; a shorter array throws
     * ArrayIndexOutOfBoundsException after the reload has already run.
     */
    protected static void copyValues(byte[][] dest, String[] source) throws Exception {

        loadFlash();

        for (int i = 0; i < dest.length; i++) {
            dest[i] = URLDecoder.decode(source[i], "UTF-8").getBytes();
        }
        saveFile();
    }

    /**
     * Saves and restarts. It clears the screen, writes the configuration through saveFile, waits
     * 100 ms and reboots through TINIOS. An IOException from saveFile propagates before the
     * reboot. An interrupted sleep is only printed and the reboot still happens.
     */
    protected static void saveFlash() throws IOException {
        System.out.write(Setup.CLEAR_DISPLAY);
        gotoRow(2, 0);
        System.out.write("Writing configuration...".getBytes());
        saveFile();
        System.out.write("Rebooting...\r\n\r\n".getBytes());
        try {
            Thread.sleep(100);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TINIOS.reboot();
    }

    /**
     * Pushes the working configuration out to the system. encodeFlash runs first, and a false
     * result returns with nothing written. Otherwise each setting goes to setConfig.sh as a key
     * and a value, one process at a time, each waited for before the next, and syncConf.sh runs
     * last. An interrupt during any wait is logged and skips the remaining keys; an IOException
     * from exec propagates.
     */
    public static void saveFile() throws IOException {
        if (!Configuration.encodeFlash()) {
            return;
        }
        try {
            // Yes/no slots are compared by reference with selectedYES, so a slot writes "true"
            // only when it holds that very array, as the default tables and the toggles store it;
            // an equal copy writes "false". Slot use: 0 ssh, 5 ftp, 1 http, 4 udp, 6 datalog, 10
            // serialn, 11 sensors, 12 wol.
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "ssh_enable", Configuration.dataAdditional[0] == Configuration.selectedYES ? "true" : "false"}).waitFor();
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "ftp_enable", Configuration.dataAdditional[5] == Configuration.selectedYES ? "true" : "false"}).waitFor();
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "http_enable", Configuration.dataAdditional[1] == Configuration.selectedYES ? "true" : "false"}).waitFor();
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "udp_enable", Configuration.dataAdditional[4] == Configuration.selectedYES ? "true" : "false"}).waitFor();
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "datalog_enable", Configuration.dataAdditional[6] == Configuration.selectedYES ? "true" : "false"}).waitFor();
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "serialn_enable", Configuration.dataAdditional[10] == Configuration.selectedYES ? "true" : "false"}).waitFor();
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "sensors_enable", Configuration.dataAdditional[11] == Configuration.selectedYES ? "true" : "false"}).waitFor();
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "wol_enable", Configuration.dataAdditional[12] == Configuration.selectedYES ? "true" : "false"}).waitFor();
            // Text fields are turned into Strings with the platform charset. Slot 1 of dataMisc is
            // the UDP port, 33000 by default.
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "udp_port", new String(Configuration.dataMisc[1])}).waitFor();
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "device_prtk", new String(Configuration.dataUPSConf[0])}).waitFor();
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "device_name", new String(Configuration.dataUPSConf[1])}).waitFor();
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "device_address", new String(Configuration.dataUPSConf[2])}).waitFor();
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "device_serial", new String(Configuration.dataUPSConf[3])}).waitFor();
            // Modem slots 0 to 2 are the three phone numbers, and 3 to 6 are init, dial, repeat
            // and delay, in the order of defaultDataModem.
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "modem_phone_1", new String(Configuration.dataModem[0])}).waitFor();
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "modem_phone_2", new String(Configuration.dataModem[1])}).waitFor();
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "modem_phone_3", new String(Configuration.dataModem[2])}).waitFor();
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "modem_init", new String(Configuration.dataModem[3])}).waitFor();
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "modem_dial", new String(Configuration.dataModem[4])}).waitFor();
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "modem_repeat", new String(Configuration.dataModem[5])}).waitFor();
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "modem_delay", new String(Configuration.dataModem[6])}).waitFor();
            // key order is column then row, for example "modem_31", as decodeFlash reads them
            for (int i = 0; i < Configuration.dataModemLogic.length; i++) {
                for (int j = 0; j < Configuration.dataModemLogic[i].length; j++) {
                    // A cell counts as true when it is selectedON or selectedAND, again by
                    // reference. With the default table, each row i gives modem_0i to modem_2i
                    // false and modem_3i true.
                    Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "modem_" + j + "" + i, Configuration.dataModemLogic[i][j] == Configuration.selectedON || Configuration.dataModemLogic[i][j] == Configuration.selectedAND ? "true" : "false"}).waitFor();
                }
            }
            // Exactly eight wake-on-LAN entries and eight outputs are written, so those arrays
            // need at least eight slots. MAC and delay keys are numbered from 1 (wol_mac1 to
            // wol_mac8), and output keys from 0 (sensors_output0 to sensors_output7).
            for (int i = 0; i < 8; i++) {
                Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "wol_mac" + (i + 1), new String(Configuration.wakeOnLan[i])}).waitFor();
                Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "wol_delay" + (i + 1), new String(Configuration.wakeOnLanDelay[i])}).waitFor();
                Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "sensors_output" + i, "" + Configuration.outputs[i]}).waitFor();
            }
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "sensors_normallyclose", Configuration.normallyClose ? "true" : "false"}).waitFor();
            // Thresholds and hysteresis come from static fields of the 1-Wire driver and are
            // turned into text by string concatenation.
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "sensors_threshold_ht", "" + DriverOneWire.sogliaHtemp}).waitFor();
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "sensors_threshold_lt", "" + DriverOneWire.sogliaLtemp}).waitFor();
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "sensors_histeresis_t", "" + DriverOneWire.isteresiT}).waitFor();
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "sensors_threshold_hh", "" + DriverOneWire.sogliaHhum}).waitFor();
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "sensors_threshold_lh", "" + DriverOneWire.sogliaLHum}).waitFor();
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "sensors_histeresis_h", "" + DriverOneWire.isteresiH}).waitFor();
            // Runs only after every key above has been set.
            Runtime.getRuntime().exec("/run/netman/extra/bin/syncConf.sh").waitFor();

        } catch (InterruptedException ex) {
            Logger.getLogger(Setup.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Asks an outside process to copy the configuration to USB by touching a request file, then
     * polls every 500 ms for an OK or FAIL marker file. There is no timeout, so the call blocks
     * until one appears. The marker found is deleted before the result is shown, so a later
     * request waits for a fresh one. When both markers exist, OK wins.
     */
    private static void copy2USB() {
        try {
            Runtime.getRuntime().exec("touch /var/lock/COPY_CONFIG_TO_USB");

            File fok = new File("/var/lock/COPY_USB_OK");
            File ffail = new File("/var/lock/COPY_USB_FAIL");

            while (!fok.exists() && !ffail.exists()) {
                Thread.sleep(500);
            }

            if (fok.exists()) {
                fok.delete();
                out.write("   Success! The USB drive can now be disconnected.".getBytes());
            } else {
                ffail.delete();
                out.write("   Failed! USB drive full or not present.".getBytes());
            }
        } catch (Exception ex) {
            // Errors, including an interrupted sleep, are only logged; nothing is shown on the
            // terminal.
            Logger.getLogger(TINIOS.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same request-and-poll handshake as copy2USB, with its own request and marker files. On
     * success, loadFlash reloads the configuration, so the copied file becomes the working data
     * and the status returns to flash.
     */
    private static void loadFromUSB() {
        try {
            Runtime.getRuntime().exec("touch /var/lock/LOAD_CONFIG_FROM_USB");

            File fok = new File("/var/lock/LOAD_USB_OK");
            File ffail = new File("/var/lock/LOAD_USB_FAIL");

            while (!fok.exists() && !ffail.exists()) {
                Thread.sleep(500);
            }

            if (fok.exists()) {
                fok.delete();
                loadFlash();
                out.write("   Success! The USB drive can now be disconnected.".getBytes());
            } else {
                ffail.delete();
                out.write("   Failed! USB drive not present.".getBytes());
            }
        } catch (Exception ex) {
            Logger.getLogger(TINIOS.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Reloads the working configuration. readFlash decodes the stored file or the defaults. Then
     * the six network fields are replaced by the values Expertsh returns for the net_ keys, so
     * those keys win over the file. The status is set to 0 last, overriding the 2 that a fallback
     * to defaults leaves.
     */
    protected static void loadFlash() {
        readFlash(false);
        Configuration.dataNetConf[0] = Expertsh.get("net_hostname").getBytes();
        Configuration.dataNetConf[1] = Expertsh.get("net_address").getBytes();
        Configuration.dataNetConf[2] = Expertsh.get("net_mask").getBytes();
        Configuration.dataNetConf[3] = Expertsh.get("net_gateway").getBytes();
        Configuration.dataNetConf[4] = Expertsh.get("net_dns1").getBytes();
        Configuration.dataNetConf[5] = Expertsh.get("net_dns2").getBytes();

        dataStatus = 0;
    }
    /**
     * Modem defaults, in the slot order saveFile writes: three empty phone numbers, an init
     * string, a dial prefix, a repeat count of 3 and a delay of 30.
     */
    static final byte[][] defaultDataModem
            = {{},
            {},
            {},
            {'A', 'T', 'E', '0', 'V', '0', 'X', '0', 'S', '0', '=', '1'},
            {'A', 'T', 'D', 'T'},
            {'3'},
            {'3', '0'}};
    static final byte[][] defaultDataIRMSConf
            = {{},
            {},
            {},
            {},
            {},
            {},
            {},
            {}};
    static final byte[][] defaultDataEmail
            = {{},
            {},
            {},
            {},
            {},
            {},
            {}};
    /**
     * Seven rows of four cells, with the last cell of each row AND and the rest OFF. saveFile
     * writes cell [i][j] as modem_ji.
     */
    static final byte[][][] defaultDataModemLogic
            = {{Configuration.selectedOFF, Configuration.selectedOFF, Configuration.selectedOFF, Configuration.selectedAND},
            {Configuration.selectedOFF, Configuration.selectedOFF, Configuration.selectedOFF, Configuration.selectedAND},
            {Configuration.selectedOFF, Configuration.selectedOFF, Configuration.selectedOFF, Configuration.selectedAND},
            {Configuration.selectedOFF, Configuration.selectedOFF, Configuration.selectedOFF, Configuration.selectedAND},
            {Configuration.selectedOFF, Configuration.selectedOFF, Configuration.selectedOFF, Configuration.selectedAND},
            {Configuration.selectedOFF, Configuration.selectedOFF, Configuration.selectedOFF, Configuration.selectedAND},
            {Configuration.selectedOFF, Configuration.selectedOFF, Configuration.selectedOFF, Configuration.selectedAND},};
    /**
     * Seven rows of three cells, all OFF.
     */
    static final byte[][][] defaultDataEmailLogic
            = {{Configuration.selectedOFF, Configuration.selectedOFF, Configuration.selectedOFF},
            {Configuration.selectedOFF, Configuration.selectedOFF, Configuration.selectedOFF},
            {Configuration.selectedOFF, Configuration.selectedOFF, Configuration.selectedOFF},
            {Configuration.selectedOFF, Configuration.selectedOFF, Configuration.selectedOFF},
            {Configuration.selectedOFF, Configuration.selectedOFF, Configuration.selectedOFF},
            {Configuration.selectedOFF, Configuration.selectedOFF, Configuration.selectedOFF},
            {Configuration.selectedOFF, Configuration.selectedOFF, Configuration.selectedOFF},};
    /**
     * Slot 1 holds the UDP port that saveFile writes; this class reads no other slot.
     */
    static final byte[][] defaultDataMisc
            = {{'5'},
            {'3', '3', '0', '0', '0'},
            {},
            {},
            {}};
    /**
     * Six empty network fields, in the order printIP labels them: hostname, address, netmask,
     * gateway, primary DNS and secondary DNS.
     */
    static final byte[][] defaultNetData
            = {{},
            {},
            {},
            {},
            {},
            {},};
    static final byte[][] defaultSecurity
            = {allAccess, noAccess, noAccess, noAccess, noAccess, noAccess,
        noAccess};
    /**
     * Thirteen yes/no flags, stored as the selectedYES and selectedNO arrays themselves so the
     * reference checks in saveFile match. By saveFile's mapping, the defaults enable ssh (0), http
     * (1), udp (4) and ftp (5), and disable datalog (6), serialn (10), sensors (11) and wol (12).
     */
    static final byte[][] defaultDataAdditional
            = {Configuration.selectedYES, Configuration.selectedYES, Configuration.selectedNO, Configuration.selectedNO, Configuration.selectedYES,
        Configuration.selectedYES, Configuration.selectedNO, Configuration.selectedNO,
        Configuration.selectedNO, Configuration.selectedNO, Configuration.selectedNO, Configuration.selectedNO, Configuration.selectedNO};
    public static byte[][] defaultWakeOnLan = {{}, {}, {}, {}, {}, {}, {}, {}};
    public static byte[][] defaultWakeOnLanDelay = {{}, {}, {}, {}, {}, {}, {}, {}};
    /**
     * One entry per output, written by saveFile as sensors_output0 to sensors_output7.
     */
    public static byte[] defaultOutputs = {6, 6, 6, 6, 6, 6, 6, 6};
    /**
     * NTP slots in the form readFlash fills: slot 0 empty, and slots 1 to 3 each a single '*'.
     */
    public static byte[][] defaultDataNTP = {{}, {'*'}, {'*'}, {'*'}};

    /**
     * Replaces the working configuration with the defaults above. Each clone copies only the outer
     * array. Assigning a slot in a Configuration array therefore leaves the default table alone,
     * but the inner arrays, including the rows of both logic tables, are the same objects as in
     * the defaults. udpPassword becomes two zero bytes, normallyClose becomes false and the status
     * becomes 2.
     */
    public static void resetDefaults() {
        Configuration.udpPassword = new byte[2];
        Configuration.dataIRMSConf = defaultDataIRMSConf.clone();
        Configuration.dataModem = defaultDataModem.clone();
        Configuration.dataEmail = defaultDataEmail.clone();
        Configuration.dataModemLogic = defaultDataModemLogic.clone();
        Configuration.dataEmailLogic = defaultDataEmailLogic.clone();
        Configuration.dataMisc = defaultDataMisc.clone();
        Configuration.dataNetConf = defaultNetData.clone();
        Configuration.accessList = defaultSecurity.clone();
        Configuration.dataAdditional = defaultDataAdditional.clone();
        Configuration.wakeOnLan = defaultWakeOnLan.clone();
        Configuration.wakeOnLanDelay = defaultWakeOnLanDelay.clone();
        // Only mask slot 0 is set, to four bytes with every bit on; the other slots keep their
        // values.
        Configuration.accessMask[0] = new byte[]{-1, -1, -1, -1};
        // With the shown defaults, the address slot is always empty here, so it becomes DHCP.
        if (Configuration.dataNetConf[1].length == 0) {
            Configuration.dataNetConf[1] = "DHCP".getBytes();
        }
        Configuration.dataNTP = defaultDataNTP.clone();
        Configuration.outputs = defaultOutputs.clone();
        Configuration.normallyClose = false;
        dataStatus = 2;
    }
    /**
     * Terminal streams shared by every screen and set by main. in is the raw byte source for key
     * reads, and inx wraps it for whole-line reads.
     */
    static PrintStream out;
    static InputStream in;
    static SystemInputStream inx;
    static PrintStream err;
    /**
     * Index of the menu row the marker is on. Every screen and the arrow helpers read and change
     * it, and each print method sets it when drawing.
     */
    private static int row = 0;

    /**
     * Runs the Save and load screen until Esc. Enter acts on the marked row after a Y answer: row
     * 0 saves and reboots, row 1 reloads the stored configuration, row 2 loads defaults. An N
     * answer restores the bottom line. Tab and the arrow keys move the marker over the three rows.
     * After each key the input buffer is drained, so keys typed ahead are dropped.
     */
    public static void saveLoad() throws IOException {
        printSave();
        while (true) {
            // Like every input loop here, this writes a zero byte before each blocking read.
            out.write(0);
            int c = in.read();
            if (c == 27) {//escape

                // An arrow key arrives as Esc, '[' and a letter in one burst, so bytes still
                // buffered after Esc mean an arrow. A lone Esc has nothing behind it and leaves
                // the screen.
                if (in.available() > 0) {
                    moveArrow(3);
                    continue;
                } else {
                    // Returns to the main menu with the marker on row 7 when NetMan.isIRSER or
                    // isSISER is true, and on row 6 otherwise.
                    printMain(NetMan.isIRSER() || NetMan.isSISER() ? 7 : 6);
                    return;
                }
            } else if (c == 9) {//tab
                moveArrowDown(3, 0);
            } else if (c == 10 || c == 13) {//carriage return/line feed
                switch (row) {
                    case 0:
                        systemMsg();
                        out.write(BEEP);
                        System.out.print("WARNING! Netman will reboot with new settings! Proceed? [Y/N]");
                        boolean answered = false;
                        while (!answered) {
                            out.write(0);
                            int cx = in.read();
                            if ((cx == 'N' || cx == 'n')) {
                                answered = true;
                                out.write(13);
                                out.write(MENUSTRING);
                                out.write(CANC_LINE);
                                gotoRow(row, 3);
                            } else if ((cx == 'Y' || cx == 'y')) {
                                answered = true;
                                // saveFlash reboots, so control comes back to this loop only if
                                // saving throws.
                                saveFlash();
                            }
                        }
                        break;
                    case 1:
                        systemMsg();
                        out.write(BEEP);
                        System.out.print("WARNING! Current changes will be lost! Proceed? [Y/N]");
                        answered = false;
                        while (!answered) {
                            out.write(0);
                            int cx = in.read();
                            if ((cx == 'N' || cx == 'n')) {
                                answered = true;
                                out.write(13);
                                out.write(MENUSTRING);
                                out.write(CANC_LINE);
                                gotoRow(row, 3);
                            } else if ((cx == 'Y' || cx == 'y')) {
                                answered = true;
                                out.write(13);
                                out.write(MENUSTRING);
                                out.write(CANC_LINE);
                                gotoRow(row, 3);
                                // loadFlash sets the status back to flash, but the bottom line
                                // keeps its old text until the next full redraw.
                                loadFlash();
                            }
                        }
                        break;
                    case 2:
                        systemMsg();
                        out.write(BEEP);
                        System.out.print("WARNING! Current changes will be lost! Proceed? [Y/N]");
                        answered = false;
                        while (!answered) {
                            out.write(0);
                            int cx = in.read();
                            if ((cx == 'N' || cx == 'n')) {
                                answered = true;
                                out.write(13);
                                out.write(MENUSTRING);
                                out.write(CANC_LINE);
                                gotoRow(row, 3);
                            } else if ((cx == 'Y' || cx == 'y')) {
                                answered = true;
                                // resetDefaults sets the status to default data; as with revert,
                                // the bottom line is not redrawn here.
                                resetDefaults();
                                out.write(13);
                                out.write(MENUSTRING);
                                out.write(CANC_LINE);
                                gotoRow(row, 3);
                                out.write("     Done!".getBytes());
                            }
                        }
                        break;
                }
                // Redraws the marker, since the prompt moved the cursor to the message line.
                gotoRow(row, 0);
                out.write(arrow);
            }
            in.skip(in.available());
        }
    }

    /**
     * Draws the Save and load screen with its three rows and the bottom lines, puts the marker on
     * row 0 and drops pending input.
     */
    private static void printSave() throws IOException {
        row = 0;
        in.skip(in.available());
        out.write(BOLD_OFF);
        out.write(CLEAR_DISPLAY);
        out.write(RESET_CURSOR);

        out.write("\r\n    /------------------------/".getBytes());
        out.write("\r\n   /     Save and load      /".getBytes());
        out.write("\r\n  /------------------------/".getBytes());
        out.write(CRLF);
        out.write(CRLF);
        out.write("\r\n    Save changes...:".getBytes());
        out.write(CRLF);
        out.write("\r\n    Revert changes.:".getBytes());
        out.write(CRLF);
        out.write("\r\n    Reset default..:".getBytes());

        bottomMenu();
        gotoRow(row, 0);
        out.write(arrow);
    }

    /**
     * Edits the single sensor-service flag. Enter flips slot 11 in memory and redraws it. Arrow
     * keys only redraw, since there is one row. A lone Esc asks Y/N: Y writes sensors_enable
     * through setConfig.sh unless read-only and returns to the main menu on row 2, and N resumes
     * editing. The flipped value stays in memory either way.
     */
    public static void showServices2() throws IOException {
        printServices2();
        while (true) {
            out.write(0);
            int c = in.read();
            if (c == 27) {//escape
                if (in.available() > 0) {
                    // Both remaining bytes of the arrow sequence are consumed so they are not read
                    // as the next key.
                    in.read();//[
                    in.read();//actual tasto
                    eraseArrow();
                    gotoRow(row, 0);
                    out.write(Configuration.dataAdditional[11]);
                    out.write(BOLD_ON);
                    out.write(arrow);
                } else {
                    systemMsg();
                    out.write(YNSTRING);
                    boolean answered = false;
                    while (!answered) {
                        out.write(0);
                        int cx = in.read();
                        if ((cx == 'N' || cx == 'n')) {
                            answered = true;
                            out.write(13);
                            out.write(MENUSTRING);
                            out.write(CANC_LINE);
                            gotoRow(row, 11);
                        } else if ((cx == 'Y' || cx == 'y')) {
                            try {
                                if (!readonly) {
                                    Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "sensors_enable", Configuration.dataAdditional[11] == Configuration.selectedYES ? "true" : "false"}).waitFor();
                                }
                            } catch (InterruptedException ex) {
                                Logger.getLogger(Setup.class.getName()).log(Level.SEVERE, null, ex);
                            }
                            printMain(2);
                            return;
                        }
                    }
                }
                continue;
            } //carriage return
            else if (c == 13) {
                // selectedNO becomes selectedYES, and any other value, compared by reference,
                // becomes selectedNO.
                Configuration.dataAdditional[11] = Configuration.dataAdditional[11] == Configuration.selectedNO ? Configuration.selectedYES : Configuration.selectedNO;
                eraseArrow();
                gotoRow(row, 0);
                out.write(Configuration.dataAdditional[11]);
                out.write(BOLD_ON);
                out.write(arrow);
            }
            in.skip(in.available());
        }
    }

    /**
     * Draws the sensor screen: the current flag at column 21 of row 0, then the bottom lines, then
     * the marker eight columns further right, at column 29.
     */
    private static void printServices2() throws IOException {
        row = 0;
        in.skip(in.available());
        out.write(BOLD_OFF);
        out.write(CLEAR_DISPLAY);
        out.write(RESET_CURSOR);

        out.write("\r\n    /------------------------/".getBytes());
        out.write("\r\n   /     Enable sensors     /".getBytes());
        out.write("\r\n  /------------------------/".getBytes());
        out.write(CRLF);
        out.write(CRLF);
        out.write("\r\n    Enable Sensors.:".getBytes());
        gotoRow(0, 0);
        out.write(Configuration.dataAdditional[11]);
        row = 0;
        bottomMenu();
        gotoRow(row, 8);
        out.write(arrow);
    }

    private static void bottomMenu() throws IOException {
        //bottom menu
        out.write(BOLD_ON);
        gotoRow(8, -20);
        out.write(MENUSTRING);
        gotoRow(9, -20);
        out.write(Slush.getSystemVersion().getBytes());
        out.write(separator);
        out.write(Slush.SLUSH_VERSION.getBytes());
        out.write(separator);
        out.write(dataStatusString[dataStatus]);
        if (readonly) {
            out.write(" - READ ONLY".getBytes());
        }
    }

    /**
     * Lists the 1-Wire sensors from the 1Wirelist script and waits for C or E; E ends at once. C
     * runs 1Wirereset unless read-only, then repeats a detection round: run 1Wireadd, show its
     * output and ask Y/N. N starts another round, and Y runs 1Wirefinish unless read-only and
     * ends. The main menu is then redrawn with the marker on row 3.
     */
    private static void showSensors() throws Exception {
        out.write(CLEAR_DISPLAY);
        out.write(RESET_CURSOR);
        out.write(BOLD_OFF);
        out.write("Sensor list\r\n".getBytes());
        Process p = Runtime.getRuntime().exec("/run/netman/extra/script/1Wirelist");
        BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String line;
        while ((line = br.readLine()) != null) {
            // Each echoed line is followed by a move of 80 columns left so the next line starts at
            // the left edge.
            System.out.println(line);
            System.out.write(FRECCIA_30SX);
        }
        br.close();
        p.waitFor();
        out.write(BOLD_ON);
        out.write(SYS_MSG);
        out.write("Press [C] to change sensors, [E] to exit".getBytes());
        boolean answered = false;
        while (!answered) {
            out.write(0);
            int cx = in.read();
            if ((cx == 'E' || cx == 'e')) {
                answered = true;
                out.write(13);
                out.write(MENUSTRING);
                out.write(CANC_LINE);
            } else if (cx == 'C' || cx == 'c') {
                if (!readonly) {
                    Runtime.getRuntime().exec("/run/netman/extra/script/1Wirereset").waitFor();
                }
            } else {
                // Keys other than C and E skip the detection loop and read again.
                continue;
            }
            while (!answered) {
                out.write(BOLD_OFF);
                out.write(CLEAR_DISPLAY);
                out.write(RESET_CURSOR);
                out.write("Please wait, detecting new sensors...".getBytes());
                p = Runtime.getRuntime().exec("/run/netman/extra/script/1Wireadd");
                br = new BufferedReader(new InputStreamReader(p.getInputStream()));
                while ((line = br.readLine()) != null) {
                    System.out.write(FRECCIA_30SX);
                    System.out.println(line);
                }
                br.close();
                p.waitFor();
                systemMsg();
                out.write(BOLD_ON);
                out.write("Press [Y] to confirm, [N] to insert a new sensor".getBytes());
                boolean ans2 = false;
                // The inner loop ends on N, which starts a new round, or on Y, which also ends the
                // outer loop through answered.
                while (!ans2 && !answered) {
                    out.write(0);
                    cx = in.read();
                    if ((cx == 'Y' || cx == 'y')) {
                        if (!readonly) {
                            Runtime.getRuntime().exec("/run/netman/extra/script/1Wirefinish").waitFor();
                        }
                        answered = true;
                    }
                    if ((cx == 'N' || cx == 'n')) {
                        ans2 = true;
                    }
                }
            }
        }
        printMain(3);
    }

    static boolean validIP(String ip) {
        StringTokenizer st;
        int cnt;
        try {
            if (ip.equalsIgnoreCase("DHCP")) {
                return true;
            }
            st = new StringTokenizer(ip, ".");
            cnt = 0;
            while (st.hasMoreTokens()) {
                String cel = st.nextToken();
                try {
                    int i = Integer.parseInt(cel);
                    if (i < 0 || i > 255) {
                        return false;
                    }
                } catch (NumberFormatException ex) {
                    return false;
                }
                cnt++;
            }
        } catch (Exception e) {
            return false;
        }
        return cnt == 4;
    }

    /**
     * Two-digit uppercase hex of a byte read as unsigned: -1 gives "FF" and 10 gives "0A".
     */
    static String toMacAddressString(byte b) {
        String s = Integer.toHexString(b & 0xff).toUpperCase();
        if (s.length() == 1) {
            s = "0" + s;
        }
        return s;
    }

    /**
     * Runs the IP config screen. handleFieldSet edits the six network fields, up to 30 characters
     * each, until the user confirms. Unless read-only, the hostname and address are checked, the
     * system network files are rewritten, each field is stored through setConfig.sh and a network
     * restart is requested. The interface's ifconfig output is then shown, and Enter returns to
     * the main menu on row 0.
     */
    private static void showIP() throws Exception {
        printIP();
        // Shows eth0 unless the Wi-Fi branch below switches it; in read-only mode it stays eth0.
        String cmdPrintNet = "sudo ifconfig eth0";
        handleFieldSet(Configuration.dataNetConf, 30);
        // Drops any bytes left by the editor before the line reads below.
        inx.skip(inx.available());
        if (!readonly) {
            String hostname = new String(Configuration.dataNetConf[0]);
            if (hostname.length() == 0) {
                // An empty hostname becomes "netman63" plus the hex of the first three Ethernet
                // address bytes; bytes 0, 26 and 43 give "netman63001A2B". Only /etc/hostname and
                // /etc/hosts get this generated name. The net_hostname key below stores the field
                // as typed.
                byte[] temp = TININet.getEthernetAddress();
                hostname = "netman63" + toMacAddressString(temp[0]) + toMacAddressString(temp[1]) + toMacAddressString(temp[2]);
            } else if (!hostname.matches("^([a-zA-Z0-9]|[a-zA-Z0-9][a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])(\\.([a-zA-Z0-9]|[a-zA-Z0-9][a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9]))*$")) {
                out.write(BEEP);
                out.write(13);
                out.write("The hostname contain invalid characters. Configuration discarded.".getBytes());
                inx.readLine();
                printMain(0);
                return;
            }
            // The hostname files are written before the address check, so a rejected address below
            // still leaves the new hostname in them.
            FileOutputStream fout = new FileOutputStream("/etc/hostname");
            fout.write(hostname.getBytes());
            fout.write('\n');
            fout.close();
            fout = new FileOutputStream("/etc/hosts");
            fout.write(("127.0.0.1\t" + hostname + "\tlocalhost.localdomain\tlocalhost\n").getBytes());
            fout.close();
            String ip = new String(Configuration.dataNetConf[1]);
            // On an invalid address, the slot reverts to the default entry, and the method returns
            // before the interface files and stored keys are touched.
            if (!validIP(ip)) {
                out.write(BEEP);
                out.write(13);
                out.write("You need to either supply an IP address or set 'DHCP'. Configuration discarded.".getBytes());
                Configuration.dataNetConf[1] = defaultNetData[1];
                inx.readLine();
                printMain(0);
                return;
            }

            // resolv.conf is rewritten only for a static address, with one nameserver line per
            // non-empty DNS field; in DHCP mode the file is left as it is.
            if (!ip.equalsIgnoreCase("DHCP")) {
                fout = new FileOutputStream("/etc/resolv.conf");
                if (Configuration.dataNetConf[4].length > 0) {
                    fout.write("nameserver ".getBytes());
                    fout.write(Configuration.dataNetConf[4]);
                    fout.write('\n');
                }
                if (Configuration.dataNetConf[5].length > 0) {
                    fout.write("nameserver ".getBytes());
                    fout.write(Configuration.dataNetConf[5]);
                    fout.write('\n');
                }
                fout.close();
            }
            fout = new FileOutputStream("/etc/network/interfaces");
            // getWIFI returns "false" when the flag file is missing, so the wired stanza is the
            // fallback.
            if (getWIFI("wifi_enable").equals("true")) {
                cmdPrintNet = "sudo ifconfig wlan0";
                fout.write("auto lo wlan0\niface lo inet loopback\n".getBytes());
                if (ip.equalsIgnoreCase("DHCP")) {
                    fout.write("iface wlan0 inet dhcp\n".getBytes());
                } else {
                    // A static stanza always has a netmask line, even when that field is empty,
                    // and a gateway line only when one is set.
                    fout.write("iface wlan0 inet static\n".getBytes());
                    fout.write(("address " + ip).getBytes());
                    fout.write('\n');
                    fout.write("netmask ".getBytes());
                    fout.write(Configuration.dataNetConf[2]);
                    fout.write('\n');
                    if (Configuration.dataNetConf[3].length > 0) {
                        fout.write("gateway ".getBytes());
                        fout.write(Configuration.dataNetConf[3]);
                        fout.write('\n');
                    }
                }
                // The SSID and passphrase come from their /tmp files and are wrapped in double
                // quotes; the psk line ends without a newline.
                fout.write(("wpa-ssid \"" + getWIFI("wifi_ssid") + "\"\n").getBytes());
                fout.write(("wpa-psk \"" + getWIFI("wifi_password") + "\"").getBytes());

            } else {
                fout.write("auto lo eth0\niface lo inet loopback\n".getBytes());
                if (ip.equalsIgnoreCase("DHCP")) {
                    fout.write("iface eth0 inet dhcp\n".getBytes());
                } else {
                    fout.write("iface eth0 inet static\n".getBytes());
                    fout.write(("address " + ip).getBytes());
                    fout.write('\n');
                    fout.write("netmask ".getBytes());
                    fout.write(Configuration.dataNetConf[2]);
                    fout.write('\n');
                    if (Configuration.dataNetConf[3].length > 0) {
                        fout.write("gateway ".getBytes());
                        fout.write(Configuration.dataNetConf[3]);
                        fout.write('\n');
                    }
                }
            }
            fout.close();

            // The stored keys get the raw field values, and net_dhcp_enabled is derived from
            // whether the address field reads DHCP.
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "net_hostname", new String(Configuration.dataNetConf[0])}).waitFor();
            if ("DHCP".equalsIgnoreCase(new String(Configuration.dataNetConf[1]))) {
                Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "net_dhcp_enabled", "true"}).waitFor();
            } else {
                Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "net_dhcp_enabled", "false"}).waitFor();
            }
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "net_address", new String(Configuration.dataNetConf[1])}).waitFor();
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "net_mask", new String(Configuration.dataNetConf[2])}).waitFor();
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "net_gateway", new String(Configuration.dataNetConf[3])}).waitFor();
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "net_dns1", new String(Configuration.dataNetConf[4])}).waitFor();
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/setConfig.sh", "net_dns2", new String(Configuration.dataNetConf[5])}).waitFor();
        }
        out.write(BOLD_OFF);
        out.write(CLEAR_DISPLAY);
        out.write(RESET_CURSOR);
        // Runs ifconfig for the interface chosen above and echoes its output, each line starting
        // at the left edge.
        Process p = Runtime.getRuntime().exec(cmdPrintNet);
        BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String line;
        while ((line = br.readLine()) != null) {
            System.out.write(FRECCIA_30SX);
            System.out.println(line);
        }
        br.close();
        p.waitFor();
        if (!readonly) {
            // Touching this file asks an outside process to restart networking; the screen does
            // not wait for it.
            Runtime.getRuntime().exec("touch /var/lock/NET_RESTART").waitFor();
        }

        out.write(BEEP);
        out.write(BOLD_ON);
        Setup.gotoRow(8, -20);
        out.write("Network restarting. Press [Enter] to return to main menu".getBytes());
        // Waits for a full line through inx before returning to the menu.
        inx.readLine();
        printMain(0);
    }

    /**
     * Reads /tmp/<name> and returns its content minus the last byte, so a file holding "true" and
     * a line break gives "true". An empty file gives an empty string. When the file cannot be
     * opened, the error is printed, the close in finally fails on the null stream and is printed
     * too, and the result is "false".
     */
    public static String getWIFI(String name) {
        InputStream stream = null;
        try {
            stream = new FileInputStream(new File("/tmp/" + name));

            int len = stream.available();
            if (len > 0) {
                byte[] bytes = new byte[stream.available() - 1];
                stream.read(bytes);
                return new String(bytes);
            }
            return "";
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return "false";
    }

    /**
     * Draws the IP config screen with its six labels and the current values at column 21, then the
     * bottom lines. It leaves the cursor at the end of row 0's value, so typing appends to it.
     */
    private static void printIP() throws Exception {
        row = 0;
        in.skip(in.available());
        out.write(BOLD_OFF);
        out.write(CLEAR_DISPLAY);
        out.write(RESET_CURSOR);

        out.write("\r\n    /------------------------/".getBytes());
        out.write("\r\n   /      IP config         /".getBytes());
        out.write("\r\n  /------------------------/".getBytes());
        out.write(CRLF);
        out.write(CRLF);
        out.write("\r\n    Hostname.......:".getBytes());
        out.write(CRLF);
        out.write("\r\n    IP address/DHCP:".getBytes());
        out.write(CRLF);
        out.write("\r\n    Netmask........:".getBytes());
        out.write(CRLF);
        out.write("\r\n    Gateway........:".getBytes());
        out.write(CRLF);
        out.write("\r\n    Primary DNS....:".getBytes());
        out.write(CRLF);
        out.write("\r\n    Secondary DNS..:".getBytes());

        out.write(BOLD_ON);
        for (int i = 0; i < Configuration.dataNetConf.length; i++) {
            gotoRow(i, 0);
            out.write(Configuration.dataNetConf[i]);
        }
        row = 0;
        bottomMenu();
        gotoRow(row, Configuration.dataNetConf[row].length);
    }
    /**
     * Checked by showIP, showServices2 and showSensors before the steps that write files, set keys
     * or run the sensor reset and finish scripts. bottomMenu and printMain add a READ ONLY note
     * when it is set.
     */
    static boolean readonly = false;
    /** The thread that keeps this session's lock file fresh; it ends once it is no longer this one. */
    static volatile Thread lockKeeper;

    /**
     * Entry point bound to the process streams: System.in feeds both in and the line-reading inx
     * wrapper. Checked exceptions from the session are rethrown wrapped in RuntimeException.
     */
    public static void main(boolean readonly) {
        out = System.out;
        in = System.in;
        inx = new SystemInputStream(System.in);
        err = System.err;
        try {
            main(readonly, out, inx, err);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs one setup session. If the lock file already exists, a warning is shown and one key is
     * awaited, after which the session goes on anyway. The file is then recreated and kept fresh
     * by a keeper thread. The network fields and the sensor flag are loaded from Expertsh, and the
     * main menu loop runs until the user confirms quitting. On the way out, the keeper is stopped
     * and the lock file is deleted.
     */
    public static void main(boolean readonly, PrintStream out, SystemInputStream inx, PrintStream err) throws IOException {
        Setup.readonly = readonly;
        BOLD_ON = BOLD_ON0;
        BOLD_OFF = BOLD_OFF0;
        File f = new File("/var/lock/LCK..Setup");
        if (f.exists()) {
            out.write(BEEP);
            out.write(CLEAR_DISPLAY);
            out.write(RESET_CURSOR);
            out.write("\r\n********************************************************".getBytes());
            out.write("\r\nWARNING! Another user is logged in or previously opened".getBytes());
            out.write("\r\n         sessions were not properly closed.".getBytes());
            out.write("\r\n\r\n\r\n\r\nPress <Enter> to enter Setup.".getBytes());
            out.write("\r\n********************************************************".getBytes());
            in.read();
        }
        // createNewFile does nothing when the file exists, so the delete and second create yield a
        // new file either way. deleteOnExit also removes it if the JVM ends through System.exit
        // below.
        f.createNewFile();
        f.delete();
        f.createNewFile();
        f.deleteOnExit();

        boolean running = true;

        Setup.out = out;
        Setup.inx = inx;
        Setup.in = System.in;
        Setup.err = err;
        out.write(CLEAR_DISPLAY);
        out.write(RESET_CURSOR);
        Setup.out.println("\r\nRunning setup...");

        // These six fields and the sensor flag come straight from Expertsh rather than through
        // loadFlash, so the file-based settings keep whatever Configuration already holds.
        Configuration.dataNetConf[0] = Expertsh.get("net_hostname").getBytes();
        Configuration.dataNetConf[1] = Expertsh.get("net_address").getBytes();
        Configuration.dataNetConf[2] = Expertsh.get("net_mask").getBytes();
        Configuration.dataNetConf[3] = Expertsh.get("net_gateway").getBytes();
        Configuration.dataNetConf[4] = Expertsh.get("net_dns1").getBytes();
        Configuration.dataNetConf[5] = Expertsh.get("net_dns2").getBytes();
        // The flag is stored as the selectedYES or selectedNO array itself, so the reference
        // checks elsewhere match.
        Configuration.dataAdditional[11] = Expertsh.getBool("sensors_enable") ? Configuration.selectedYES : Configuration.selectedNO;
        dataStatus = 0;

        try {
            printMain(0);
            // keeps the lock file fresh while this session is open
            lockKeeper = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (lockKeeper == Thread.currentThread()) {
                        // After lockKeeper is cleared, the loop exits at its next check, within
                        // about 10 seconds.
                        f.setLastModified(System.currentTimeMillis());
                        try {
                            Thread.sleep(10000);
                        } catch (InterruptedException ex) {
                            Logger.getLogger(Setup.class.getName()).log(Level.SEVERE, null, ex);

                        }
                    }
                }
            });
            lockKeeper.start();
            while (running) {
                // Six main menu rows, 0 to 5, for the marker.
                int numRow = 6;

                Setup.out.write(0);
                int c = in.read();
                if (c == 27) {//escape
                    // The 10 ms pause gives the rest of an arrow sequence time to arrive before
                    // available() decides between an arrow and a lone Esc.
                    Thread.sleep(10);

                    if (in.available() > 0) {
                        moveArrowSetup(numRow);
                    } else {
                        Setup.out.write(SYS_MSG);
                        Setup.out.write(BEEP);
                        Setup.out.write("Quit to main menu [Y/N]".getBytes());
                        boolean answered = false;
                        while (!answered) {
                            Setup.out.write(0);
                            int cx = in.read();
                            if ((cx == 'N' || cx == 'n')) {
                                answered = true;
                                Setup.out.write(13);
                                Setup.out.write(MENUSTRING);
                                Setup.out.write(CANC_LINE);
                                gotoRow(row, 3);
                            } else if ((cx == 'Y' || cx == 'y')) {
                                answered = true;
                                running = false;
                            }
                        }
                    }
                } else if (c == 10 || c == 13) {//carriage return/line feed
                    // Row 0 opens IP config, row 2 the sensor flag, row 3 sensor management and
                    // row 7 Save and load. Rows 1 and 4 end the JVM with status 6 and 10, and row
                    // 5 reboots through TINIOS.
                    switch (row) {
                        case 0:
                            showIP();
                            break;
                        case 1:
                            System.exit(6);
                            break;
                        case 2:
                            showServices2();
                            break;
                        case 3:
                            showSensors();
                            break;
                        case 4:
                            System.exit(10);
                            break;
                        case 5:
                            TINIOS.reboot();
                            break;
                        case 7:
                            saveLoad();
                            break;
                    }
                }
            }
            Setup.out.write(Setup.CLEAR_DISPLAY);
        } catch (Exception e) {
            Logger.getLogger(Setup.class.getName()).log(Level.SEVERE, null, e);
        }
        running = false;
        // Clearing lockKeeper ends the keeper thread at its next check, while the lock file is
        // removed at once.
        lockKeeper = null;
        f.delete();
    }

    /**
     * Draws the main menu and puts the marker on newRow. The Wi-Fi row shows MainMenu.excuseNoWifi
     * after its label, and the sensor config row shows a notice when the 1-Wire driver is not
     * running. moveArrowSetup skips these rows when MainMenu.enableWifi is false or the driver is
     * stopped. The bottom lines repeat bottomMenu with QUITSTRING.
     */
    private static void printMain(int newRow) throws IOException {
        row = newRow;
        in.skip(in.available());
        out.write(BOLD_OFF);
        out.write(CLEAR_DISPLAY);
        out.write(RESET_CURSOR);

        out.write("\r\n    /------------------------/".getBytes());
        out.write("\r\n   /         Setup          /".getBytes());
        out.write("\r\n  /------------------------/".getBytes());
        out.write(CRLF);
        out.write(CRLF);
        out.write("\r\n    IP config......:".getBytes());
        out.write(CRLF);
        out.write(("\r\n    Wi-Fi setup....:" + MainMenu.excuseNoWifi).getBytes());
        out.write(CRLF);
        out.write("\r\n    Enable Sensors.:".getBytes());
        out.write(CRLF);
        out.write("\r\n    Sensors Config.:".getBytes());
        if (!DriverOneWire.isRunning()) {
            out.write("Sensor service required".getBytes());
        }
        out.write(CRLF);

        out.write("\r\n    Expert mode....:".getBytes());
        out.write(CRLF);
        out.write("\r\n    Reboot.........:".getBytes());

        //bottom menu
        out.write(BOLD_ON);

        gotoRow(8, -20);
        out.write(QUITSTRING);
        gotoRow(9, -20);
        out.write(Slush.getSystemVersion().getBytes());
        out.write(separator);
        out.write(Slush.SLUSH_VERSION.getBytes());
        out.write(separator);
        out.write(dataStatusString[dataStatus]);
        if (readonly) {
            out.write(" - READ ONLY".getBytes());
        }
        gotoRow(row, 0);
        out.write(arrow);
    }

    /**
     * Generic menu loop. Arrows and Tab move the marker over numRows rows, and a lone Esc returns.
     * Enter dispatches on row plus menu: menu 60 with the marker on row 2 gives 62, the sensor
     * flag screen, and row 3 gives 63, sensor management. Other sums do nothing.
     */
    private static void handleMenu(int menu, int numRows) throws Exception {
        boolean running = true;
        while (running) {
            out.write(0);
            int c = in.read();
            if (c == 27) {//escape
                if (in.available() > 0) {
                    moveArrow(numRows);
                } else {
                    running = false;
                    break;
                }
            } else if (c == 9) {//tab
                moveArrowDown(numRows, 0);
            } else if (c == 10 || c == 13) {//carriage return/line feed
                in.skip(in.available());
                switch (row + menu) {
                    case 62:
                        showServices2();
                        break;
                    case 63:
                        showSensors();
                        break;
                }
            }
        }
    }

    /**
     * Line editor over the rows of data, starting at the current row; sb holds the text being
     * edited and is only appended to at the end. Enter, line feed or Tab commits sb and moves to
     * the next row, wrapping from last to first. Up and down arrows commit and move with wrap, and
     * other arrow keys commit and put the cursor back at the field end. A lone Esc commits and
     * asks Y/N: Y returns, N resumes.
     */
    private static void handleFieldSet(byte[][] data, int delim) throws IOException {
        boolean running = true;
        StringBuffer sb = new StringBuffer(new String(data[row]));
        while (running) {
            out.write(0);
            int c = in.read();
            if (c == 27) {//escape
                // Committing before the arrow check keeps the current text whichever way the Esc
                // is resolved.
                data[row] = sb.toString().getBytes();
                if (in.available() > 0) {
                    in.read();//[
                    int cc = in.read();//actual tasto
                    switch (cc) {
                        case 65:
                            row--;
                            // Up from row 0 wraps to the last row; with six rows, row 0 goes to 5,
                            // and down from row 5 goes to 0.
                            if (row == -1) {
                                row = data.length - 1;
                            }
                            break;
                        case 66:
                            row = (row + 1) % data.length;
                            break;
                        default:
                            break;
                    }
                    gotoRow(row, data[row].length);
                    sb = new StringBuffer(new String(data[row]));
                } else {
                    systemMsg();
                    out.write(YNSTRING);
                    boolean answered = false;
                    while (!answered) {
                        out.write(0);
                        int cx = in.read();
                        if ((cx == 'N' || cx == 'n')) {
                            answered = true;
                            out.write(13);
                            out.write(MENUSTRING);
                            out.write(CANC_LINE);
                            gotoRow(row, data[row].length);
                            sb = new StringBuffer(new String(data[row]));
                        } else if ((cx == 'Y' || cx == 'y')) {
                            answered = true;
                            return;
                        }
                    }
                }
            } else if (c == 9 || c == 10 || c == 13) {//tab, carriage ret, line feed
                in.skip(in.available());
                data[row] = sb.toString().getBytes();
                row = (row + 1) % data.length;
                gotoRow(row, data[row].length);
                sb = new StringBuffer(new String(data[row]));
            } else if (c == 0) {
                // ignored
            } else if (c == 8) {//backspace
                // Only byte 8 counts as backspace. It removes the last character and blanks it on
                // screen by moving left, writing a space and moving left again. Byte 127 falls to
                // the branch below and is appended.
                if (sb.length() == 0) {
                    //do nothing
                } else {
                    sb.setLength(sb.length() - 1);
                    out.write(FRECCIA_SX);
                    out.write(' ');
                    out.write(FRECCIA_SX);
                }
            } else {
                // With delim 30, a field holds at most 30 characters, and further keys are neither
                // stored nor echoed. The left-right move after the echo leaves the cursor right
                // after the new character.
                if (sb.length() < delim) {
                    sb.append((char) c);
                    out.write(c);
                    out.write(FRECCIA_SX);
                    out.write(FRECCIA_DX);
                }
            }
        }
    }

    private static void systemMsg() throws IOException {
        out.write(Setup.SYS_MSG);
        out.write(BEEP);
    }

    /**
     * Moves the marker after an Esc has signalled an arrow key. It erases the marker, reads '['
     * and the key code straight from System.in, and changes row for 65 (up) or 66 (down), wrapping
     * over numRow rows; up from 0 of 3 gives 2. Other codes leave row alone. The final gotoRow
     * places the marker absolutely at column 21, whichever relative move ran before.
     */
    private static void moveArrow(int numRow) throws IOException {
        eraseArrow();
        System.in.read();//carattere inesistente...
        int cc = System.in.read();//freccia
        switch (cc) {
            case 65:
                row--;
                if (row == -1) {
                    row = numRow - 1;
                    gotoRow(row, 0);
                } else {
                    System.out.write(FRECCIA_2SU);
                    System.out.write(FRECCIA_3SX);
                }
                break;
            case 66:
                row = (row + 1) % numRow;
                if (row != 0) {
                    System.out.write(FRECCIA_2GIU);
                    System.out.write(FRECCIA_3SX);
                } else {
                    gotoRow(row, 0);
                }
                break;
            default:
                break;
        }
        gotoRow(row, 0);
        System.out.write(arrow);
    }

    /**
     * Main menu version of moveArrow that steps over disabled rows. With Wi-Fi off, row 1 is
     * skipped: up from 2 lands on 0, and down from 0 lands on 2. With the 1-Wire driver stopped,
     * row 3 is skipped: up from 4 gives 2, and down from 2 gives 4. The skips are checked before
     * the wrap, so up from 0 still wraps to 5.
     */
    private static void moveArrowSetup(int numRow) throws IOException {
        eraseArrow();
        System.in.read();//carattere inesistente...
        int cc = System.in.read();//freccia
        switch (cc) {
            case 65:
                row--;
                if (!MainMenu.enableWifi && row == 1) {
                    row = 0;
                }
                if (!DriverOneWire.isRunning() && row == 3) {
                    row = 2;
                }
                if (row == -1) {
                    row = numRow - 1;
                    gotoRow(row, 0);
                } else {
                    System.out.write(FRECCIA_2SU);
                    System.out.write(FRECCIA_3SX);
                }
                break;
            case 66:
                row = (row + 1) % numRow;
                if (!MainMenu.enableWifi && row == 1) {
                    row = 2;
                }
                if (!DriverOneWire.isRunning() && row == 3) {
                    row = 4;
                }
                if (row != 0) {
                    System.out.write(FRECCIA_2GIU);
                    System.out.write(FRECCIA_3SX);
                } else {
                    gotoRow(row, 0);
                }
                break;
            default:
                break;
        }
        gotoRow(row, 0);
        System.out.write(arrow);
    }

    private static void moveArrowDown(int numRow, int posRow) throws IOException {
        System.in.skip(System.in.available());
        eraseArrow();
        row = (row + 1) % numRow;
        if (numRow > 8 && row > (numRow - 2) / 2) {
            gotoRow(row - 5, 44);
        } else {
            gotoRow(row, posRow);
        }
        System.out.write(arrow);
    }

    /**
     * Assumes the cursor sits right after the marker: it steps back three cells and blanks them,
     * leaving the cursor where it started.
     */
    private static void eraseArrow() throws IOException {
        System.out.write(FRECCIA_3SX);
        System.out.write(delArrow);
    }
    /**
     * Cursor position template ESC [ rr ; cc H. gotoRow rewrites its four digit bytes on every
     * call, so the array is shared state.
     */
    static byte[] gotoRow = {27, '[', '0', '0', ';', '0', '0', 'H'};

    private static void gotoRow(int row, int add) throws IOException {
        gotoRow[2] = (byte) ('0' + (row * 2 + 7) / 10);
        gotoRow[3] = (byte) ('0' + (row * 2 + 7) % 10);
        gotoRow[5] = (byte) ('0' + (21 + add) / 10);
        gotoRow[6] = (byte) ('0' + (21 + add) % 10);
        System.out.write(gotoRow);
    }
}
