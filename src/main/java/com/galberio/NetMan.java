/*
 * Runs the agent: it reads the stored settings, creates the shared readings object u, picks a
 * driver by the protocol name in dataUPSConf[0] and registers the enabled services. It then polls
 * once a second forever and rewrites the status text. Services and drivers share these static
 * fields, and each answered poll replaces u with a fresh VirtualUps. The command methods format a
 * text command and hand it to the driver's asyncExecute, so p must be set first.
 */
package com.galberio;

import com.galberio.data.VirtualUps;
import com.galberio.nsio.DefaultCommStatus;
import com.galberio.nsio.GPSER3;
import com.galberio.nsio.IRSER;
import com.galberio.nsio.StandInDriver;
import com.galberio.setup.Configuration;
import com.galberio.setup.Setup;
import com.galberio.sms.SmsMessager;
import com.galberio.snmp.SNMPv3;
import com.galberio.sshclient.SshClient;

/**
 * The agent: watches the UPS through the driver for device_prtk and tells the enabled services of
 * each change.
 */
public class NetMan {

    public static VirtualUps u;
    public static DefaultCommStatus p;
    public static SNMPv3 snmp;
    public static byte[] status = "Unknown. ".getBytes();
    public static long startTime;
    public static boolean email_event_send_ucom;

    public static void main(String[] args) throws Exception {
        startTime = System.currentTimeMillis();
        Setup.readFlash(false);
        // Must be set before the first poll, which compares each new reading with NetMan.u.
        u = new VirtualUps();
        if (isGPSER3()) {
            p = new GPSER3();
        } else if (isIRSER()) {
            p = new IRSER();
        } else {
            // Any other name, GPSER1, SISER and PDU included, gets StandInDriver.
            p = new StandInDriver();
        }
        if (Configuration.isEnabledSNMP()) {
            DefaultCommStatus.register(new SNMPv3());
        }
        if (Configuration.isEnabledSMS()) {
            DefaultCommStatus.register(new SmsMessager());
        }
        SshClient ssh = new SshClient();
        // SshClient is registered whatever the settings; registration order fixes each service's
        // queue.
        DefaultCommStatus.register(ssh);
        // its checks read u: it starts once the UPS has answered
        Thread sshThread = new Thread(ssh);
        while (true) {
            boolean answered = p.poll();
            // The NEW check lets start run only once, since starting a thread twice throws
            // IllegalThreadStateException.
            if (answered && sshThread.getState() == Thread.State.NEW) {
                sshThread.start();
            }
            // Lost communication outranks battery, which outranks bypass: an answered poll with
            // BATTERYWORK true and BATTERYLOW false gives "On battery. ".
            if (!answered) {
                status = "Communication lost. ".getBytes();
            } else if (u.BATTERYWORK) {
                status = (u.BATTERYLOW ? "On battery, battery low. " : "On battery. ").getBytes();
            } else {
                status = (u.ONBYPASS ? "On bypass. " : "On line. ").getBytes();
            }
            Thread.sleep(1000);
        }
    }

    static boolean isProtocol(String name) {
        return name.equals(new String(Configuration.dataUPSConf[0]));
    }

    public static boolean isGPSER1() {
        return isProtocol("GPSER1");
    }

    public static boolean isGPSER3() {
        return isProtocol("GPSER3");
    }

    public static boolean isIRSER() {
        return isProtocol("IRSER");
    }

    public static boolean isSISER() {
        return isProtocol("SISER");
    }

    public static boolean isPDU() {
        return isProtocol("PDU");
    }

    public static void commandShutdownRestore(int shutdownDelay, int restoreDelay, byte output) {
        // The numbers print in decimal, so (30, 65535, 0) sends "commandShutdownRestore 30 65535
        // 0".
        p.asyncExecute(("commandShutdownRestore " + shutdownDelay + " " + restoreDelay + " " + output).getBytes());
    }

    public static void testBattery() {
        p.asyncExecute("testBattery".getBytes());
    }

    public static void commandOnBypass() {
        p.asyncExecute("commandOnBypass".getBytes());
    }

    public static void commandDelete() {
        p.asyncExecute("commandDelete".getBytes());
    }

    public static void commandOff(char cabinet, char module) {
        // The chars print as themselves: ('1', '3') sends "commandOff 1 3".
        p.asyncExecute(("commandOff " + cabinet + " " + module).getBytes());
    }

    public static void commandPower(char cabinet, char module) {
        p.asyncExecute(("commandPower " + cabinet + " " + module).getBytes());
    }

    public static void testPanel() {
        p.asyncExecute("testPanel".getBytes());
    }

    public static void commandTC() {
        p.asyncExecute("commandTC".getBytes());
    }

    public static void commandTB() {
        p.asyncExecute("commandTB".getBytes());
    }
}
