/*
 * Runs configured remote scripts over ssh when the device nears the end of battery power. A
 * polling loop checks every two seconds whether time on battery has passed a limit or the
 * estimated charge has dropped below a threshold. A rising battery-low or shutdown event triggers
 * the same run at once. Each run starts up to two ssh commands and then sleeps for a cooldown in
 * the calling thread, which spaces out repeated runs while a condition holds. The other device
 * callbacks do nothing.
 */
package com.galberio.sshclient;

import com.galberio.Expertsh;
import com.galberio.NetMan;
import com.galberio.RielloServer;
import com.galberio.nsio.DefaultCommStatus;

import java.io.IOException;
import java.util.logging.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SshClient implements RielloServer, Runnable {

    static final Logger logger = LoggerFactory.getLogger(SshClient.class);
    
    /**
     * A value of -1 in scriptMSAfterOnBattery or thresholdAuthonomy disables that trigger;
     * cooldownBetweenRuns is in minutes.
     */
    int scriptMSAfterOnBattery;
    int thresholdAuthonomy;
    int cooldownBetweenRuns;
    String [] ssh1;
    String [] ssh2;

    public SshClient() {
        try {
            // Each command array is ssh, server, script; runScripts skips a slot whose server or
            // script is null.
            ssh1 = new String []{"ssh", Expertsh.get("ssh_client_server1"), Expertsh.get("ssh_client_script1")};
            ssh2 = new String []{"ssh", Expertsh.get("ssh_client_server2"), Expertsh.get("ssh_client_script2")};
            cooldownBetweenRuns = Expertsh.getInt("ssh_client_cooldown");
            if(Expertsh.getBool("ssh_client_after_onbattery_enable")){
                // Converts minutes from the configuration to milliseconds; for example, 10 gives
                // 600000.
                scriptMSAfterOnBattery = Expertsh.getInt("ssh_client_after_onbattery")*60*1000;
            }else {
                scriptMSAfterOnBattery = -1;
            }
            if(Expertsh.getBool("ssh_client_threshold_autonomy_enable")){
                thresholdAuthonomy = Expertsh.getInt("ssh_client_threshold_autonomy");
            }else {
                thresholdAuthonomy = -1;
            }
        } catch (IOException ex) {
            // A failed read disables both triggers and falls back to a 5-minute cooldown.
            scriptMSAfterOnBattery = -1;
            thresholdAuthonomy = -1;
            cooldownBetweenRuns = 5;
           logger.error(null, ex);
        }
    }

    @Override
    public void onBattery(){
    }

    @Override
    public void onLine() {
    }

    public void run() {
        while (true) {
            // A timestamp of -1 means the device is not on battery. While the condition holds,
            // runScripts returns only after its cooldown, so the scripts repeat once per cooldown
            // plus up to two seconds.
            if(DefaultCommStatus.timestampBattery != -1 && scriptMSAfterOnBattery != -1) {
                if((System.currentTimeMillis() - DefaultCommStatus.timestampBattery) > scriptMSAfterOnBattery) {
                    logger.info("Running ssh script for: on Battery more than ssh_client_after_onbattery");
                    runScripts();
                }
            }
            // Both checks run in one pass, so when both hold the scripts run twice, with a full
            // cooldown between them.
            if(thresholdAuthonomy != -1 && (NetMan.u.BATTERYESTCHARG < thresholdAuthonomy)) {
                logger.info("Running ssh script for: remaining authonomy less than ssh_client_threshold_autonomy");
                runScripts();                
            }
            try {
                Thread.sleep(2000);
            } catch (InterruptedException ex) {
                logger.error(null, ex);
            }
        }
    }

    private void runScripts() {
        logger.info("Running ssh script(s), and starting cooldown for {} minutes", cooldownBetweenRuns);
        try {
        // A slot runs only when both its server and its script are set. The scripts are not waited
        // on, so they run concurrently and their exit status is ignored; they share the agent's
        // input and output, so no pipe is left to fill or to close.
        if(ssh1[1] != null && ssh1[2] != null) {
            new ProcessBuilder(ssh1).inheritIO().start();
        }
        if(ssh2[1] != null && ssh2[2] != null) {
            new ProcessBuilder(ssh2).inheritIO().start();
        }
        } catch (IOException ex) {
            // If the first command fails to start, the second is skipped, but the cooldown below
            // still runs.
            java.util.logging.Logger.getLogger(SshClient.class.getName()).log(Level.SEVERE, null, ex);
        } 
        // The sleep holds the calling thread for the whole cooldown; for example, 5 minutes is
        // 300000 ms. Both the polling loop and processEvent's caller wait here.
        try {
            Thread.sleep(cooldownBetweenRuns*60*1000);
        } catch (InterruptedException ex) {
            logger.error(null, ex);
        }
    }

    @Override
    public void batteryBad(boolean on) {
    }

    @Override
    public void lowBattery(boolean on) {
    }

    @Override
    public void overtemperature(boolean on) {
    }

    @Override
    public void overLoad(boolean on) {
    }

    @Override
    public void onBypass(boolean on) {
    }

    @Override
    public void upsFail(boolean on) {
    }

    @Override
    public void upsLock(boolean on) {
    }

    @Override
    public void commLost(boolean on) {
    }

    @Override
    public void alarm(boolean on) {
    }

    @Override
    public void internalAlarm(boolean on) {
    }

    @Override
    public void irmsBlackout(boolean on, int line) {
    }

    @Override
    public void irmsOverload(boolean on, int line) {
    }

    @Override
    public void powerOFF(boolean on) {
    }

    @Override
    public void upsOn(boolean on) {
    }

    @Override
    public void solWait(boolean on) {
    }

    @Override
    public void solFault(boolean on) {
    }

    @Override
    public void solPermanentFault(boolean on) {
    }

    @Override
    public void syncroBad(boolean on) {
    }

    @Override
    public void overloadT(boolean on) {
    }

    @Override
    public void xtsFail(boolean on) {
    }

    @Override
    public void transAct(boolean on) {
    }

    @Override
    public void source1Bad(boolean on) {
    }

    @Override
    public void source2Bad(boolean on) {
    }

    @Override
    public void processEvent(DefaultCommStatus.VUEvent event, boolean rise) {
        // Only the rising edge of these two events runs the scripts, immediately and regardless of
        // the configured triggers; falling edges and all other events are ignored.
        switch (event) {
            case BATTERY_LOW:
            case SHUTDOWN_ACTIVE_UPS:
                //UPS about to die
                if (rise) {
                    runScripts();
                }
                break;
        }
    }
    
    @Override
    public void processState(DefaultCommStatus.VUState state, boolean rise) {
    } 
    
}
