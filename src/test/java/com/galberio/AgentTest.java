/*
 * Integration tests that run NetMan, or TestSMS, as a child JVM through Device.start, configure it
 * with settings and change what the UPS reports by rewriting READINGS. Each test then waits for
 * the agent's outputs: the SNMP data file, UDP datagrams caught on port 30000, the SMS outbox, the
 * COMMANDS file or a script's output file. Each test begins with a fresh listener and no SNMP data
 * file. Afterwards the agent is destroyed, and the test waits until command port 29000 can be
 * bound again.
 */
package com.galberio;

import static com.galberio.Device.*;
import static org.junit.jupiter.api.Assertions.*;

import com.galberio.nsio.DefaultCommStatus;
import com.galberio.sms.SmsMessager;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The agent's jobs, each through NetMan in a child JVM with the stand-in UPS driver.
 */
class AgentTest {

    static final File LOG = new File("target/agent.log");
    Process agent;
    DatagramSocket traps;
    /**
     * Shared with the receiver thread; every access synchronizes on the list.
     */
    final List<byte[]> datagrams = new ArrayList<>();

    @BeforeEach
    void listen() throws Exception {
        // Created unbound because reuse must be set before bind, which lets each test rebind port
        // 30000 right after the previous one closed it.
        traps = new DatagramSocket(null);
        traps.setReuseAddress(true);
        traps.bind(new InetSocketAddress(30000));
        Thread t = new Thread(() -> {
            try {
                // receive throws once stop closes the socket, and that ends this thread.
                while (true) {
                    // A fresh 35-byte buffer per packet, so stored arrays are never overwritten;
                    // longer datagrams are cut to 35 bytes.
                    DatagramPacket p = new DatagramPacket(new byte[35], 35);
                    traps.receive(p);
                    synchronized (datagrams) {
                        datagrams.add(p.getData());
                    }
                }
            } catch (Exception closed) {
            }
        });
        // Daemon, so it never keeps the test JVM alive.
        t.setDaemon(true);
        t.start();
        // Removed so the exists() waits below only see a file written by this test's agent.
        new File("/var/log/snmpdata").delete();
    }

    @AfterEach
    void stop() throws Exception {
        if (agent != null) {
            agent.destroy();
            // Waits for the exit, so the port check below runs after the process has ended.
            agent.waitFor();
        }
        traps.close();
        // the next agent binds the command port again
        await(5, () -> {
            // Binding succeeds only once the port is free, and try-with-resources releases the
            // probe socket at once.
            try (DatagramSocket free = new DatagramSocket(29000)) {
                return true;
            } catch (Exception inUse) {
                return false;
            }
        });
    }

    void startAgent(String... readings) throws Exception {
        // Written before the agent starts, so its first poll already sees these readings.
        write(READINGS, readings);
        agent = start(LOG, "com.galberio.NetMan");
    }

    /** Whether a datagram received so far matches. */
    boolean received(Predicate<byte[]> match) {
        synchronized (datagrams) {
            return datagrams.stream().anyMatch(match);
        }
    }

    /** Waits for a datagram with this first byte (and, where given, this byte at index at). */
    boolean datagram(int first, int at, int value) throws InterruptedException {
        // A negative at skips the second test: datagram(0, 5, 2) needs first byte 0 and byte 5
        // equal to 2.
        return await(15, () -> received(d -> d[0] == first && (at < 0 || d[at] == value)));
    }

    static int snmpInt(int offset) {
        try (RandomAccessFile f = new RandomAccessFile("/var/log/snmpdata", "r")) {
            f.seek(offset);
            // Little-endian, so bytes 80, 0, 0, 0 at offset give 80. Returns Integer.MIN_VALUE
            // when the file can't be opened, so a wait simply goes on.
            return f.read() | f.read() << 8 | f.read() << 16 | f.read() << 24;
        } catch (Exception ex) {
            return Integer.MIN_VALUE;
        }
    }

    @Test
    void snmpDataFollowsTheReadings() throws Exception {
        settings("snmp_enable=true");
        startAgent("BATTERYESTTIME=30", "BATTERYESTCHARG=80", "UPSSWVERSION=SWV001");
        // upsBatteryStatus after the 8-byte uptime, upsEstimatedChargeRemaining three ints later
        assertTrue(await(10, () -> snmpInt(8) == 2 && snmpInt(20) == 80));
        // The charge drops to 15 and BATTERYLOW is set; the battery status must move from 2 to 4.
        write(READINGS, "BATTERYESTTIME=30", "BATTERYESTCHARG=15", "BATTERYLOW=true", "UPSSWVERSION=SWV001");
        assertTrue(await(10, () -> snmpInt(8) == 4 && snmpInt(20) == 15));
        // With no charge and no low flag, the expected battery status is 1.
        write(READINGS, "BATTERYESTTIME=0", "UPSSWVERSION=SWV001");
        assertTrue(await(10, () -> snmpInt(8) == 1));
    }

    @Test
    void onBatterySendsSmsAndTrapsAndTheReportCountsIt() throws Exception {
        settings("snmp_enable=true", "sms_enable=true", "sms_phone1=5551234", "sms_phone2=5559999", "sms_04=true");
        // Removed so lines from earlier runs don't add to the event count checked at the end.
        new File(DefaultCommStatus.EVENTS).delete();
        startAgent("BATTERYWORK=false");
        // Waits until the agent is up before changing the readings, so the change is a transition
        // it sees.
        assertTrue(await(10, () -> new File("/var/log/snmpdata").exists()));
        write(READINGS, "BATTERYWORK=true");
        assertTrue(await(10, () -> text(OUTBOX).contains("To: 5551234 (carrier: )\n\n---\nAlarm condition detected: On battery")));
        assertTrue(datagram(0, 5, 2), "alarm table entry for on battery");
        assertTrue(datagram(3, -1, 0), "on-battery trap");
        write(READINGS, "BATTERYWORK=false");
        assertTrue(await(10, () -> text(OUTBOX).contains("Restore from alarm: On battery")));
        assertTrue(datagram(2, 5, 2), "alarm removed");
        assertFalse(text(OUTBOX).contains("5559999"));
        // Set in this JVM, since sendReportMessage runs here and not in the agent.
        NetMan.status = "On line. ".getBytes();
        new SmsMessager().sendReportMessage();
        assertTrue(text(OUTBOX).contains("Current status: On line. Events since last report: 2\n"));
    }

    @Test
    void statusFlagSendsItsSmsAndSnmpAlarm() throws Exception {
        // events 1 and 2 select masks 0x40 (overload) and 0x20
        settings("snmp_enable=true", "sms_enable=true", "sms_phone1=5551234", "sms_01=true", "sms_02=true");
        startAgent("overLoad=false");
        assertTrue(await(10, () -> new File("/var/log/snmpdata").exists()));
        write(READINGS, "overLoad=true");
        assertTrue(await(10, () -> text(OUTBOX).contains("To: 5551234 (carrier: )\n\n---\nAlarm condition detected: Overload")));
        assertTrue(datagram(1, 5, 8), "alarm added: overload");
        // a flag without a line is false
        write(READINGS, "BATTERYWORK=false");
        assertTrue(await(10, () -> text(OUTBOX).contains("Restore from alarm: Overload")));
        assertTrue(datagram(2, 5, 8), "alarm removed: overload");
    }

    @Test
    void alarmTableShiftsWhenAnAlarmIsRemoved() throws Exception {
        settings("snmp_enable=true");
        startAgent("BATTERYWORK=false");
        assertTrue(await(10, () -> new File("/var/log/snmpdata").exists()));
        write(READINGS, "BATTERYWORK=true");
        assertTrue(datagram(0, 5, 2));
        write(READINGS, "BATTERYWORK=true", "BATTERYLOW=true");
        // battery low takes row 1 of the table
        assertTrue(await(10, () -> received(d -> d[0] == 0 && d[1] == 1 && d[5] == 3)));
        byte[] raised;
        synchronized (datagrams) {
            // Kept so its bytes 9 to 12 can be compared after the row moves.
            raised = datagrams.stream().filter(d -> d[0] == 0 && d[1] == 1 && d[5] == 3).findFirst().get();
            // Cleared so the next checks match only datagrams sent after this point.
            datagrams.clear();
        }
        write(READINGS, "BATTERYWORK=false", "BATTERYLOW=true");
        // on battery leaves row 0: battery low moves up, with the time it was raised, and row 1 empties
        assertTrue(await(10, () -> received(d -> d[0] == 0 && d[1] == 0 && d[5] == 3) && received(d -> d[0] == 0 && d[1] == 1 && d[5] == -1)));
        // Arrays.equals over 9 to 13 exclusive compares bytes 9 to 12 of the moved row with those
        // of the original.
        assertTrue(received(d -> d[0] == 0 && d[1] == 0 && d[5] == 3 && Arrays.equals(d, 9, 13, raised, 9, 13)), "time kept");
        assertTrue(datagram(2, 5, 2));
    }

    @Test
    void sensorOverThresholdSendsATrapAndClearsPastTheHysteresis() throws Exception {
        settings("snmp_enable=true", "sensors_enable=true", "sensors_threshold_ht=280", "sensors_threshold_lt=50", "sensors_histeresis_t=20");
        // Sensor 1 is type 0 with temperature bytes 0, 250, that is 250, against a high threshold
        // of 280.
        startAgent("ONEWIRE=0,0,0,250");
        assertTrue(await(10, () -> new File("/var/log/snmpdata").exists()));
        // Bytes 1, 44 give 300, which is over 280 and raises the alarm.
        write(READINGS, "ONEWIRE=0,0,1,44");
        assertTrue(datagram(5, 7, 1), "temperature high on sensor 1");
        // Bytes 1, 10 give 266, which is not below 280 - 20 = 260, so nothing clears.
        write(READINGS, "ONEWIRE=0,0,1,10");
        // Leaves time for a few polls, any of which could clear the alarm.
        Thread.sleep(2500);
        assertFalse(received(d -> d[0] == 5 && d[7] == 2), "266 is within the hysteresis");
        // 250 is below 260 and clears the alarm.
        write(READINGS, "ONEWIRE=0,0,0,250");
        assertTrue(datagram(5, 7, 2), "temperature high cleared");
    }

    @Test
    void commandDatagramsReachTheDriver() throws Exception {
        settings("snmp_enable=true");
        startAgent("BATTERYWORK=false");
        assertTrue(await(10, () -> new File("/var/log/snmpdata").exists()));
        Thread.sleep(1000);
        try (DatagramSocket s = new DatagramSocket()) {
            // an IRMS command to a UPS of another kind fails alone
            byte[] irms = new byte[17];
            irms[0] = 11;
            irms[1] = 1;
            s.send(new DatagramPacket(irms, 17, InetAddress.getLoopbackAddress(), 29000));
            // Expected to reach COMMANDS as commandShutdownRestore 30 65535 0.
            byte[] shutdown = new byte[17];
            shutdown[1] = 30;
            s.send(new DatagramPacket(shutdown, 17, InetAddress.getLoopbackAddress(), 29000));
            // Expected to reach COMMANDS as testBattery.
            byte[] test = new byte[17];
            test[0] = 3;
            test[1] = '4';
            s.send(new DatagramPacket(test, 17, InetAddress.getLoopbackAddress(), 29000));
        }
        // COMMANDS must hold exactly these two lines in send order, with nothing from the IRMS
        // datagram.
        assertTrue(await(10, () -> text(COMMANDS).equals("commandShutdownRestore 30 65535 0\ntestBattery\n")), text(COMMANDS));
    }

    @Test
    void alarmsAndDataGoOnWhenTheCommandPortIsTaken() throws Exception {
        settings("snmp_enable=true");
        // The socket holds port 29000 for the whole test, so the agent cannot bind it.
        try (DatagramSocket taken = new DatagramSocket(29000)) {
            startAgent("BATTERYWORK=false");
            assertTrue(await(10, () -> new File("/var/log/snmpdata").exists()));
            write(READINGS, "BATTERYWORK=true");
            assertTrue(datagram(0, 5, 2), "alarm table entry for on battery");
            write(READINGS, "BATTERYWORK=true", "BATTERYESTCHARG=42", "UPSSWVERSION=SWV001");
            assertTrue(await(10, () -> snmpInt(20) == 42));
        }
    }

    @Test
    void batteryLowRunsTheSshScriptOnce() throws Exception {
        new File("/tmp/ssh-ran").delete();
        // The script appends, so a second run would leave ran twice.
        settings("ssh_client_server1=backup.example", "ssh_client_script1=echo ran >> /tmp/ssh-ran");
        startAgent("BATTERYLOW=false");
        // Gives the agent time to start and answer before the change.
        Thread.sleep(2000);
        write(READINGS, "BATTERYLOW=true");
        assertTrue(await(10, () -> text("/tmp/ssh-ran").equals("ran\n")));
        // Further polls with BATTERYLOW still true must not run the script again.
        Thread.sleep(2000);
        assertEquals("ran\n", text("/tmp/ssh-ran"));
    }

    @Test
    void autonomyThresholdRunsTheScriptOnlyOnceTheUpsReportsBelowIt() throws Exception {
        new File("/tmp/ssh-ran").delete();
        settings("ssh_client_server1=backup.example", "ssh_client_script1=echo ran >> /tmp/ssh-ran",
                "ssh_client_threshold_autonomy_enable=true", "ssh_client_threshold_autonomy=50");
        // 100 % is above the 50 % threshold; the later 40 is below it and triggers the run.
        startAgent("BATTERYESTCHARG=100");
        Thread.sleep(4000);
        assertFalse(new File("/tmp/ssh-ran").exists(), "no run at 100 %");
        write(READINGS, "BATTERYESTCHARG=40");
        assertTrue(await(10, () -> text("/tmp/ssh-ran").equals("ran\n")));
    }

    @Test
    void lostCommunicationSendsItsSms() throws Exception {
        settings("sms_enable=true", "sms_phone1=5551234", "sms_06=true");
        startAgent("BATTERYWORK=false");
        Thread.sleep(2000);
        // Removing READINGS is expected to make the driver's reads fail, which gives Communication
        // lost.
        new File(READINGS).delete();
        assertTrue(await(10, () -> text(OUTBOX).contains("Alarm condition detected: Communication lost")));
        write(READINGS, "BATTERYWORK=false");
        assertTrue(await(10, () -> text(OUTBOX).contains("Restore from alarm: Communication lost")));
    }

    @Test
    void testSmsGoesToEachNumberSet() throws Exception {
        // No second number is set, so only 111 and 333 receive the test message, in that order.
        settings("sms_carrier=TIM", "sms_phone1=111", "sms_phone3=333");
        Process p = start(LOG, "com.galberio.setup.TestSMS");
        // TestSMS must exit with status 0.
        assertEquals(0, p.waitFor());
        assertEquals("To: 111 (carrier: TIM)\n\n---\nAlarm condition detected: Test SMS from Netman 204\n\n"
                + "To: 333 (carrier: TIM)\n\n---\nAlarm condition detected: Test SMS from Netman 204\n\n", text(OUTBOX));
    }
}
