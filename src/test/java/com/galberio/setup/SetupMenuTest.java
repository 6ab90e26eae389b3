/*
 * Runs the setup menu as MainMenu in a child JVM, with its output in target/menu.log. Keys are
 * typed into the child's standard input one chunk at a time. shows polls the log for up to ten
 * seconds. Before each test the store and the 1-Wire sensors file are emptied. After each test the
 * menu process is killed and the /etc network files are restored. Exit codes tell which way the
 * menu left: 10 for expert mode, 6 for Wi-Fi setup and 0 otherwise.
 */
package com.galberio.setup;

import static com.galberio.Device.*;
import static org.junit.jupiter.api.Assertions.*;

import com.galberio.Expertsh;

import java.io.File;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The setup menu as MainMenu starts it, in a child JVM, driven by keys with pauses as a terminal
 * sends them (a lone Esc is told from an arrow key by timing).
 */
class SetupMenuTest {

    /**
     * A lone ESC leaves a form, while the three-byte arrow sequences move between rows.
     */
    static final String ESC = "\033", DOWN = "\033[B", UP = "\033[A";
    static final File OUT = new File("target/menu.log");
    Process menu;

    @AfterEach
    void restore() throws Exception {
        restoreEtc();
    }

    @BeforeEach
    void emptyStore() throws Exception {
        settings();
        write("/run/netman/onewire/sensors");
    }

    /**
     * Destroying and then waiting keeps an exited or hung menu from still writing to the log when
     * the next test starts.
     */
    @AfterEach
    void stop() throws Exception {
        menu.destroy();
        menu.waitFor();
    }

    /**
     * The Data from flash row is the menu's last line, so once it appears the menu is ready for
     * keys.
     */
    void open(String... args) throws Exception {
        menu = start(OUT, "com.galberio.MainMenu", args);
        assertTrue(shows("Data from flash"));
    }

    void keys(String... chunks) throws Exception {
        OutputStream in = menu.getOutputStream();
        for (String chunk : chunks) {
            in.write(chunk.getBytes());
            in.flush();
            // The pause keeps each chunk separate, so a lone ESC is not read together with the
            // next key as an escape sequence.
            Thread.sleep(400);
        }
    }

    int exitCode() throws Exception {
        // Fails the test if the menu does not end within ten seconds, rather than hanging.
        assertTrue(menu.waitFor(10, TimeUnit.SECONDS));
        return menu.exitValue();
    }

    boolean shows(String text) throws Exception {
        return await(10, () -> text(OUT.getPath()).contains(text));
    }

    @Test
    void mainScreenSkipsRowsThatCannotBeUsedAndExpertModeExits10() throws Exception {
        open();
        String screen = text(OUT.getPath());
        for (String row : new String[]{"IP config", "Wi-Fi setup....:no Wi-Fi adapter", "Enable Sensors", "Sensors Config.:Sensor service required", "Expert mode", "Reboot", "Data from flash"}) {
            assertTrue(screen.contains(row), row);
        }
        assertFalse(screen.contains("READ ONLY"));
        // without wlan0 the first Down lands on Enable Sensors; with sensors off the next skips Sensors Config
        keys(DOWN, DOWN, "\r");
        assertEquals(10, exitCode());
    }

    @Test
    void ipConfigWritesTheNetworkAndReturns() throws Exception {
        open();
        // Four backspaces clear the preset address field. The last name server is typed without
        // Enter, and ESC then y confirms the whole form.
        keys("\r", "devhost\r", "\b\b\b\b192.0.2.10\r", "255.255.255.0\r", "192.0.2.1\r", "127.0.0.53\r", "127.0.0.54", ESC, "y");
        assertTrue(shows("Network restarting"));
        assertTrue(text(OUT.getPath()).contains("ether "), "shows sudo ifconfig eth0");
        assertEquals("devhost\n", text("/etc/hostname"));
        assertTrue(text("/etc/hosts").startsWith("127.0.0.1\tdevhost\t"));
        assertEquals("nameserver 127.0.0.53\nnameserver 127.0.0.54\n", text("/etc/resolv.conf"));
        assertTrue(text("/etc/network/interfaces").contains("iface eth0 inet static\naddress 192.0.2.10\nnetmask 255.255.255.0\ngateway 192.0.2.1\n"));
        assertEquals("devhost 192.0.2.10 127.0.0.54", Expertsh.get("net_hostname") + " " + Expertsh.get("net_address") + " " + Expertsh.get("net_dns2"));
        // Enter leaves the restart message, and ESC then y ends the menu with 0.
        keys("\r", ESC, "y");
        assertEquals(0, exitCode());
    }

    @Test
    void ipConfigRefusesABadHostNameOrAddress() throws Exception {
        open();
        // The space in the host name rejects the form, and the store stays empty.
        keys("\r", "dev host", ESC, "y");
        assertTrue(shows("The hostname contain invalid characters. Configuration discarded."));
        assertEquals("", text(Expertsh.STORE));
        keys("\r", "\r", "\b\b\b\b\b\b\b\b\r", "\b\b\b\b300.1.1.1", ESC, "y");
        assertTrue(shows("You need to either supply an IP address or set 'DHCP'. Configuration discarded."));
        assertFalse(new File("/etc/network/interfaces").exists());
        assertEquals("", text(Expertsh.STORE));
    }

    @Test
    void readOnlyWritesNothing() throws Exception {
        write("/run/netman/onewire/sensors", "28-000001 temperature");
        new File("/var/lock/NET_RESTART").delete();
        open("readonly");
        assertTrue(shows("Data from flash - READ ONLY"));
        keys("\r", "devhost\r", "\b\b\b\b192.0.2.10", ESC, "y");
        assertTrue(shows("Network restarting"));
        // Enable Sensors (on for this session only), then Sensors Config: change and confirm
        keys("\r", DOWN, "\r", "\r", ESC, "y", DOWN, "\r");
        assertTrue(shows("Press [C] to change sensors"));
        keys("c");
        assertTrue(shows("26-000002 temperature and humidity"));
        keys("y");
        // No message marks the end of writing, so the test waits a fixed second before checking
        // that nothing changed.
        Thread.sleep(1000);
        assertFalse(new File("/etc/network/interfaces").exists());
        assertFalse(new File("/var/lock/NET_RESTART").exists());
        assertEquals("", text(Expertsh.STORE));
        assertEquals("28-000001 temperature\n", text("/run/netman/onewire/sensors"));
        etc.forEach((f, before) -> assertEquals(before, text(f), f));
    }

    @Test
    void wifiSetupIsReachedOnAWlan0WithoutAddressAndExits6() throws Exception {
        // a private network namespace with a wlan0 that has no address, and a /sys that shows it
        menu = new ProcessBuilder("unshare", "-nm", "sh", "-c", "ip link add wlan0 type veth peer name wx && mount -t sysfs wifi /sys && exec \"$@\"", "sh",
                System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "com.galberio.MainMenu")
                .redirectErrorStream(true).redirectOutput(OUT).start();
        // With wlan0 present and without an address, the Wi-Fi row is usable. The first Down lands
        // on it, and Enter exits with 6.
        assertTrue(shows("Data from flash"));
        assertFalse(text(OUT.getPath()).contains("no Wi-Fi adapter"));
        keys(DOWN, "\r");
        assertEquals(6, exitCode());
    }

    @Test
    void enableSensorsThenConfigKeepsTheDetectedSensors() throws Exception {
        open();
        // Down lands on Enable Sensors, because the test has no wlan0.
        keys(DOWN, "\r");
        assertTrue(shows("[on/"));
        keys("\r", ESC, "y");
        assertTrue(await(5, () -> Expertsh.getBool("sensors_enable")));
        keys(DOWN, "\r");
        // The sensors file is empty, so the list shows no sensors.
        assertTrue(shows("No sensors."));
        // a key other than C or E waits for another
        keys("x");
        assertFalse(text(OUT.getPath()).contains("detecting new sensors"));
        keys("c");
        assertTrue(shows("26-000002 temperature and humidity"));
        keys("y");
        // After the change is confirmed, both detected sensors are written, one per line.
        assertTrue(await(5, () -> text("/run/netman/onewire/sensors").equals("28-000001 temperature\n26-000002 temperature and humidity\n")));
    }

    @Test
    void rebootEndsThroughTheSystem() throws Exception {
        open();
        // Up from the first row reaches Reboot. Reboot prints its message and ends the process
        // with 0.
        keys(UP, "\r");
        assertEquals(0, exitCode());
        assertTrue(text(OUT.getPath()).contains("The device reboots now."));
    }
}
