/*
 * Tests the configuration tools by calling each tool's main in this JVM and reading back what it
 * wrote. Results come from the settings store through Expertsh.get or getBool, or from the files
 * under /etc and elsewhere. Before each test the store, SMS outbox and command file are emptied.
 * After each test the /etc network files are put back and the interfaces file is removed. Some
 * tests then call Setup.loadFlash or Configuration.decodeFlash. These prove that the stored values
 * decode back into the static fields of Configuration and DriverOneWire.
 */
package com.galberio.setup;

import static com.galberio.Device.*;
import static org.junit.jupiter.api.Assertions.*;

import com.galberio.Expertsh;
import com.galberio.OneWire.DriverOneWire;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The configuration tools, each through its main under stubs/device, read back from the store or
 * the files that it writes.
 */
class ConfigToolsTest {


    /**
     * SetIPConf rewrites the hostname, hosts and resolv.conf files, so they must be restored or
     * later tests and this host's name resolution would see them.
     */
    @AfterEach
    void restore() throws Exception {
        restoreEtc();
    }

    @BeforeEach
    void emptyStore() throws Exception {
        settings();
    }

    @Test
    void onOffToolsStoreTheirFlag() throws Exception {
        SetSSHConf.main(new String[]{"off"});
        assertFalse(Expertsh.getBool("ssh_enable"));
        SetSSHConf.main(new String[]{"on"});
        assertTrue(Expertsh.getBool("ssh_enable"));
        SetHTTPConf.main(new String[]{"on"});
        SetDatalogConf.main(new String[]{"on"});
        SetSensorConf.main(new String[]{"on"});
        SetSerialNConf.main(new String[]{"on"});
        // RefreshConf must leave every flag as it found it. The next call then shows that each
        // tool changes only its own key.
        RefreshConf.main(new String[0]);
        for (String key : new String[]{"ssh_enable", "http_enable", "datalog_enable", "sensors_enable", "serialn_enable"}) {
            assertTrue(Expertsh.getBool(key), key);
        }
        SetHTTPConf.main(new String[]{"off"});
        assertFalse(Expertsh.getBool("http_enable"));
        assertTrue(Expertsh.getBool("datalog_enable"));
    }

    @Test
    void advancedSensorStoresThresholdsAndOutputs() throws Exception {
        // The six thresholds come first. The next eight tokens are the outputs: each number n is
        // stored as n - 1 and "-" as 6. So 1 2 - 3 4 5 6 - gives 0 1 6 2 3 4 5 6. normally_open
        // and on set the two flags.
        AdvancedSensor.main("280 40 10 90 10 5 1 2 - 3 4 5 6 - normally_open on".split(" "));
        String outputs = "";
        for (int i = 0; i < 8; i++) {
            outputs += Expertsh.get("sensors_output" + i) + " ";
        }
        assertEquals("0 1 6 2 3 4 5 6 ", outputs);
        assertEquals("280 40 10 90 10 5", Expertsh.get("sensors_threshold_ht") + " " + Expertsh.get("sensors_threshold_lt") + " "
                + Expertsh.get("sensors_histeresis_t") + " " + Expertsh.get("sensors_threshold_hh") + " "
                + Expertsh.get("sensors_threshold_lh") + " " + Expertsh.get("sensors_histeresis_h"));
        assertFalse(Expertsh.getBool("sensors_normallyclose"));
        assertTrue(Expertsh.getBool("sensors_enable"));
        // Zeroing the field first proves that loadFlash, not the tool, sets it back to 280.
        DriverOneWire.sogliaHtemp = 0;
        Setup.loadFlash();
        assertEquals(280, DriverOneWire.sogliaHtemp);
    }

    @Test
    void advancedSensorSavesNothingOnBadArguments() throws Exception {
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> AdvancedSensor.main("280 40 10 90 10 5 1 2".split(" ")));
        assertThrows(NumberFormatException.class, () -> AdvancedSensor.main("hot 40 10 90 10 5 1 2 - 3 4 5 6 - normally_open on".split(" ")));
        assertNull(Expertsh.get("sensors_threshold_ht"));
    }

    @Test
    void setUpsConfStoresTheDevice() throws Exception {
        // %20 is URL-decoded to a space before the name is stored.
        SetUPSConf.main(new String[]{"GPSER3", "Main%20UPS", "1", "SN42"});
        assertEquals("GPSER3|Main UPS|1|SN42", Expertsh.get("device_prtk") + "|" + Expertsh.get("device_name") + "|"
                + Expertsh.get("device_address") + "|" + Expertsh.get("device_serial"));
    }

    @Test
    void setWolConfStoresMacsAndDelays() throws Exception {
        // Seventeen arguments: the flag, eight MACs with %3A for ':' and eight delays of i × 10.
        // The last MAC and delay are stored as wol_mac8 and wol_delay8, so the key numbers start
        // at 1.
        String[] args = new String[17];
        args[0] = "on";
        for (int i = 0; i < 8; i++) {
            args[i + 1] = "00%3A11%3A22%3A33%3A44%3A0" + i;
            args[i + 9] = "" + (i * 10);
        }
        SetWOLConf.main(args);
        assertTrue(Expertsh.getBool("wol_enable"));
        assertEquals("00:11:22:33:44:07", Expertsh.get("wol_mac8"));
        assertEquals("70", Expertsh.get("wol_delay8"));
    }

    @Test
    void setModemConfStoresPhonesTimingsAndLogic() throws Exception {
        // After two flags come seven modem fields, then twenty-one on/off flags and seven And/Or
        // values. Flag index 9 sets modem_00 and index 17 sets modem_11, which fits seven flags
        // per row: 9 + 1 × 7 + 1 = 17.
        String[] args = new String[37];
        args[0] = "on";
        args[1] = "on";
        String[] modem = {"%2B39111", "%2B39222", "", "ATZ", "ATDP", "5", "60"};
        System.arraycopy(modem, 0, args, 2, 7);
        for (int i = 9; i < 30; i++) {
            args[i] = i == 9 || i == 17 ? "on" : "off";
        }
        for (int i = 30; i < 37; i++) {
            args[i] = i == 30 ? "And" : "Or";
        }
        SetModemConf.main(args);
        assertEquals("+39111 +39222 ATZ ATDP 5 60", Expertsh.get("modem_phone_1") + " " + Expertsh.get("modem_phone_2") + " "
                + Expertsh.get("modem_init") + " " + Expertsh.get("modem_dial") + " " + Expertsh.get("modem_repeat") + " " + Expertsh.get("modem_delay"));
        // column then row: event 0 on for receiver 1, event 1 on for receiver 2; event 0 And, event 1 Or
        assertTrue(Expertsh.getBool("modem_00") && Expertsh.getBool("modem_11") && Expertsh.getBool("modem_30"));
        assertFalse(Expertsh.getBool("modem_10") || Expertsh.getBool("modem_31"));
        Setup.loadFlash();
        // Row 3 of the stored keys holds the logic. loadFlash maps it onto column 3 of each
        // event's row as the shared selectedAND or selectedOR object, so assertSame is used.
        assertSame(Configuration.selectedAND, Configuration.dataModemLogic[0][3]);
        assertSame(Configuration.selectedOR, Configuration.dataModemLogic[1][3]);
    }

    @Test
    void setUdpConfStoresPortAndPassword() throws Exception {
        // The password has a non-ASCII character. The bytes computed by the tool are kept so the
        // reload can be compared with them.
        SetUDPConf.main(new String[]{"on", "33001", "s3cr\u00e9t"});
        byte[] computed = Configuration.udpPassword.clone();
        assertTrue(Expertsh.getBool("udp_enable"));
        assertEquals("33001", Expertsh.get("udp_port"));
        // Replacing the array proves that loadFlash rebuilds the same bytes from the store alone.
        Configuration.udpPassword = new byte[2];
        Setup.loadFlash();
        assertArrayEquals(computed, Configuration.udpPassword);
    }

    @Test
    void setIpConfWritesTheNetworkFiles() throws Exception {
        // Arguments are hostname, DHCP flag, address, mask, gateway and two name servers. The
        // empty second server adds no line to resolv.conf.
        SetIPConf.main(new String[]{"host", "false", "192.0.2.10", "255.255.255.0", "192.0.2.1", "127.0.0.53", ""});
        assertEquals("host\n", text("/etc/hostname"));
        assertTrue(text("/etc/hosts").startsWith("127.0.0.1\thost\t"));
        assertEquals("nameserver 127.0.0.53\n", text("/etc/resolv.conf"));
        assertTrue(text("/etc/network/interfaces").contains("iface eth0 inet static\naddress 192.0.2.10\nnetmask 255.255.255.0\ngateway 192.0.2.1\n"));
        assertEquals("192.0.2.10 255.255.255.0 false", Expertsh.get("net_address") + " " + Expertsh.get("net_mask") + " " + Expertsh.get("net_dhcp_enabled"));

        Files.delete(Path.of("/etc/network/interfaces"));
        // noreconf rebuilds the interfaces file from the values already stored, without new
        // arguments.
        SetIPConf.main(new String[]{"noreconf"});
        assertTrue(text("/etc/network/interfaces").contains("address 192.0.2.10"));

        // The trailing true, office and pw switch the stanza to wlan0 and add the wpa-ssid and
        // wpa-psk lines.
        SetIPConf.main(new String[]{"host", "false", "192.0.2.11", "255.255.255.0", "", "", "", "", "true", "office", "pw"});
        assertTrue(text("/etc/network/interfaces").contains("iface wlan0 inet static\naddress 192.0.2.11\nnetmask 255.255.255.0\nwpa-ssid \"office\"\nwpa-psk \"pw\""));
    }

    @Test
    void setIpConfDhcpDefaultNameLineBreakAndInvalidAddress() throws Exception {
        write("/etc/resolv.conf", "nameserver 127.0.0.55");
        // An empty hostname gives netman63 plus six hex digits. With DHCP the existing resolv.conf
        // is kept.
        SetIPConf.main(new String[]{"", "true"});
        assertTrue(text("/etc/hostname").matches("netman63[0-9A-F]{6}\n"));
        assertTrue(text("/etc/network/interfaces").contains("iface eth0 inet dhcp"));
        assertEquals("nameserver 127.0.0.55\n", text("/etc/resolv.conf"));
        assertEquals("true", Expertsh.get("net_dhcp_enabled"));

        new File("/etc/network/interfaces").delete();
        // The mask decodes to a line break followed by a command and is rejected. No interfaces
        // file is written, and net_address keeps the DHCP value from the earlier call.
        SetIPConf.main(new String[]{"host", "false", "192.0.2.10", "255.255.255.0%0Aup%20reboot", "", "", ""});
        assertFalse(new File("/etc/network/interfaces").exists());
        assertEquals("DHCP", Expertsh.get("net_address"));
        // One octet above 255 rejects the whole call, in the same way.
        SetIPConf.main(new String[]{"host", "false", "192.0.2.300", "255.255.255.0", "", "", ""});
        assertFalse(new File("/etc/network/interfaces").exists());
    }

    @Test
    void validIpTakesFourNumbersUpTo255OrDhcp() {
        assertTrue(Setup.validIP("dhcp"));
        assertTrue(Setup.validIP("10.0.0.255"));
        assertFalse(Setup.validIP("10.0.0.256"));
        assertFalse(Setup.validIP("10.0.0"));
        assertFalse(Setup.validIP("10.0.0.1.2"));
        assertFalse(Setup.validIP("10.0.x.1"));
    }

    @Test
    void setNtpConfWritesTheCronLineAndSetsTheServer() throws Exception {
        // The cron line takes the usual minute, hour, day, month, weekday order: 3 lands in the
        // hour field and ntp_week's 0 in the weekday field.
        settings("ntp_server=ntp.example.org", "ntp_hour=3", "ntp_week=0", "ntp_month=*");
        SetNTPConf.main(new String[0]);
        assertEquals("0 3 * * 0 /run/netman/extra/script/changentp ntp.example.org\n", text("/home/ftproot/cfg/acron.conf"));
        // The server file appears later than main's return, so it is polled for up to five
        // seconds.
        assertTrue(await(5, () -> text("/run/netman/ntp/server").equals("ntp.example.org\n")));
    }

    @Test
    void setNtpConfDeletesTheFileOnBadFields() throws Exception {
        // Each case writes a placeholder file first. Each bad field must remove that file rather
        // than leave an old schedule.
        String[][] bad = {{"ntp_server="}, {"ntp_server=-oProxy"}, {"ntp_server=a b"}, {"ntp_server=ntp", "ntp_hour=3 *"}, {"ntp_server=ntp", "ntp_week=5%"}};
        for (String[] values : bad) {
            write("/home/ftproot/cfg/acron.conf", "old");
            settings(values);
            SetNTPConf.main(new String[0]);
            assertFalse(new File("/home/ftproot/cfg/acron.conf").exists(), String.join(" ", values));
        }
    }

    @Test
    void decodeFlashFallsBack() throws Exception {
        settings("sensors_output0=3", "sensors_output1=x", "sensors_threshold_ht=250", "sensors_threshold_lt=cold", "sensors_histeresis_t=5",
                "sensors_threshold_hh=80", "sensors_threshold_lh=20", "sensors_histeresis_h=4");
        // sensors_output1 is not a number and the outputs after it are missing, so all of them
        // take 6. One bad temperature value, lt=cold, resets the whole temperature group to 300 50
        // 20, even the valid 250. The humidity group is all valid and is kept as 80 20 4.
        Configuration.decodeFlash(false);
        assertArrayEquals(new byte[]{3, 6, 6, 6, 6, 6, 6, 6}, Configuration.outputs);
        assertEquals("300 50 20", DriverOneWire.sogliaHtemp + " " + DriverOneWire.sogliaLtemp + " " + DriverOneWire.isteresiT);
        assertEquals("80 20 4", DriverOneWire.sogliaHhum + " " + DriverOneWire.sogliaLHum + " " + DriverOneWire.isteresiH);
    }
}
