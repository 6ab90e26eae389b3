/*
 * Turns device alarm callbacks into SMS alerts, and can also send a scheduled status report. Each
 * callback passes sendSMS a one-byte event mask, a text and whether the condition began or ended.
 * sendSMS tests the mask against three per-recipient masks and hands each matching phone number to
 * sendMessage, which runs an external script and waits for it. The constructor loads the carrier,
 * numbers, masks and report flags. When a daily or weekly report is enabled, it also starts a
 * background thread that waits for midnight and calls sendReportMessage. The masks and report
 * flags are static, so the latest constructed instance sets them for every instance.
 */
package com.galberio.sms;

import com.galberio.Expertsh;
import com.galberio.NetMan;
import com.galberio.RielloServer;
import com.galberio.nsio.DefaultCommStatus;
import com.galberio.setup.Configuration;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Callbacks with an empty body send nothing. The rest map to one mask bit from 0x02 to 0x80, and
 * one bit can cover several conditions; for example, 0x20 covers alarm, battery replacement, UPS
 * failure, PV permanent fault and xTS failure.
 */
public class SmsMessager implements RielloServer {

    static final Logger logger = LoggerFactory.getLogger(SmsMessager.class);


    @Override public void upsOn(boolean on) {}
    
    @Override
    public void onBattery() {
        sendSMS((byte)0x08, "On battery", true);
    }

    @Override
    public void onLine() {
        // Reports the end of the on-battery condition with the same mask and text as onBattery;
        // active=false makes sendMessage prefix it as a restore.
        sendSMS((byte)0x08, "On battery", false);
    }

    @Override
    public void alarm(boolean ala) {
        sendSMS((byte)0x20, "UPS alarm present (SENTR level 3)", ala);
        
    }

    @Override
    public void internalAlarm(boolean ala) {
        sendSMS((byte)0x80, "UPS internal anomaly present (SENTR level 2)", ala);
    }

    @Override
    public void batteryBad(boolean ala) {
        sendSMS((byte)0x20, "Replace battery", ala);
    }

    @Override
    public void lowBattery(boolean ala) {
        sendSMS((byte)0x04, "Battery low", ala);
    }

    @Override
    public void overtemperature(boolean ala) {
        sendSMS((byte)0x40, "Overtemperature", ala);
    }

    @Override
    public void overLoad(boolean ala) {
        sendSMS((byte)0x40, "Overload", ala);
    }

    @Override
    public void onBypass(boolean ala) {
        sendSMS((byte)0x10, "On Bypass", ala);
    }

    @Override
    public void commLost(boolean ala) {
        sendSMS((byte)0x02, "Communication lost", ala);
    }

    @Override
    public void upsFail(boolean ala) {
        sendSMS((byte)0x20, "UPS Failure", ala);
    }

    @Override
    public void upsLock(boolean ala) {
        sendSMS((byte)0x80, "UPS Lock", ala);
    }

    @Override
    public void powerOFF(boolean ala) {
    }

    @Override
    public void solWait(boolean ala) {
        sendSMS((byte)0x80, "PV Wait", ala);
    }

    @Override
    public void solFault(boolean ala) {
        sendSMS((byte)0x40, "PV Fault", ala);
    }

    @Override
    public void solPermanentFault(boolean ala) {
        sendSMS((byte)0x20, "PV Permanent Fault", ala);
    }

    @Override
    public void syncroBad(boolean ala) {
        sendSMS((byte)0x80, "Synchron bad", ala);
    }

    @Override
    public void overloadT(boolean ala) {
        sendSMS((byte)0x40, "Overload/overtemperature", ala);
    }

    @Override
    public void xtsFail(boolean ala) {
        sendSMS((byte)0x20, "xTS failure", ala);
    }

    @Override
    public void transAct(boolean ala) {
        sendSMS((byte)0x10, "Transfer active", ala);
    }

    @Override
    public void source1Bad(boolean ala) {
        sendSMS((byte)0x08, "Source S1 bad", ala);
    }

    @Override
    public void source2Bad(boolean ala) {
        sendSMS((byte)0x04, "Source S2 bad", ala);
    }

    @Override
    public void irmsBlackout(boolean ala, int line) {
        if (!ala)
            sendSMS((byte)0x08, "Blackout", ala);
        else
            if (line == 0)
                sendSMS((byte)0x08, "Blackout line A", ala);
            else
                sendSMS((byte)0x08, "Blackout line B", ala);
    }

    @Override
    public void irmsOverload(boolean ala, int line) {
        // Ignores the line and reuses the plain overload alert, so it is routed by mask 0x40.
        overLoad(ala);
    }

    
    //SmsMessager def
    static byte E1 = 0xf;
    /**
     * E1 to E3 are the event masks of phone1 to phone3; a recipient gets an alert when its mask
     * shares a bit with the event's mask. The default 0x0f matches only the bits 0x01 to 0x08, and
     * the constructor overwrites all three from the configuration.
     */
    static byte E2 = 0xf;
    static byte E3 = 0xf;

    static String username;
    static String password;
    private String carrier;
    private String phone1;
    private String phone2;
    private String phone3;
    /**
     * Static so the report thread's anonymous Runnable can read them. When both are set, weekly
     * decides both the schedule and which event count is taken.
     */
    static boolean daily;
    static boolean weekly;
   
    /**
     * Reads every setting before starting the report thread, since the thread uses weekly and the
     * phone numbers. Each construction with a report flag set starts a new thread that loops
     * forever.
     */
    public SmsMessager() {
        logger.info("SMS init");
        
        carrier = Expertsh.get("sms_carrier");
        phone1 = Expertsh.get("sms_phone1");
        phone2 = Expertsh.get("sms_phone2");
        phone3 = Expertsh.get("sms_phone3");
        E1 = Configuration.getSMS1();
        E2 = Configuration.getSMS2();
        E3 = Configuration.getSMS3();
        daily = Expertsh.getBool("sms_report_daily");
        weekly = Expertsh.getBool("sms_report_weekly");
       
        //Thread for daily/weekly reports
        if (daily || weekly) {
            Thread t = new Thread(new Runnable() {

                public void run() {
                    try {
                        boolean aboutTime = true;
                        // d holds the time last sampled. Each wait loop refreshes it only after a
                        // sleep, so a condition that is already true on entry is accepted at once.
                        Date d = new Date();
                        while (true) {
                            try {
                                if (weekly) {
                                    //Wait until sunday
                                    while (d.getDay() != 0) {
                                        // Steps one day at a time, so the time of day is kept and
                                        // the hour wait below still runs afterwards.
                                        Thread.sleep(24 * 3600 * 1000L);
                                        d.setTime(System.currentTimeMillis());
                                    }
                                }
                                //Wait until hour is 23
                                while (d.getHours() != 23) {
                                    Thread.sleep(3600 * 1000L);
                                    d.setTime(System.currentTimeMillis());
                                }
                                //Wait until minute is 59
                                while (d.getMinutes() != 59) {
                                    Thread.sleep(60 * 1000L);
                                    d.setTime(System.currentTimeMillis());
                                }
                                //Wait for midnight, then send the report
                                aboutTime = true;
                                // Polls once a second after 23:59 until the hour reads 0, so the
                                // report goes out just after midnight. For the weekly schedule
                                // that is early Monday, since the wait above stopped on Sunday.
                                while (aboutTime) {
                                    d.setTime(System.currentTimeMillis());
                                    if (d.getHours() == 0) {
                                        sendReportMessage();
                                        aboutTime = false;
                                    }
                                    Thread.sleep(1 * 1000L);
                                }
                                logger.info("SMS report sent.");
                            } catch (Exception e) {
                                // Any failure, including an interrupted sleep, is logged and the
                                // outer loop starts the next wait cycle, so the thread keeps
                                // running.
                                logger.warn("SMS report NOT sent", e);
                            }
                        }
                    } catch (Exception e) {
                        logger.error("SMS Report: not started", e);
                    }
                }
            });
            t.start();
        }
    }

    //SmsMessager
    
    
    //send event msg if necessary depending on config
    public void sendSMS(byte eventMask, String msg, boolean active){
        // Builds one bit per recipient: 1 for phone1, 2 for phone2, 4 for phone3. Example: mask
        // 0x08 with E1=0x0f, E2=0x10 and E3=0x08 gives send=1|4=5, so phone1 and phone3 get the
        // alert. Recipients are sent in order, and each send waits for the script.
        byte send=0;
        
        logger.debug("Event "+eventMask+" E1 "+E1+msg);
        if ((E1 & eventMask) != 0) send |= 1 ;
        if ((E2 & eventMask) != 0) send |= 2 ;
        if ((E3 & eventMask) != 0) send |= 4 ;
        
        logger.debug("Send "+send);
        //send
        if ((send &1) != 0)
            sendMessage(phone1, msg, active);
        if ((send & 2) != 0)
            sendMessage(phone2, msg, active);
        if ((send & 4) != 0)
            sendMessage(phone3, msg, active);
    }
    
    
    //send test msg to all configured numbers
    public void sendTestMessage() {
        // Only non-empty numbers are used and no mask is checked. Because active is true, the text
        // goes out as "Alarm condition detected: " followed by the test message.
        String msg = "Test SMS from Netman 204";
        if (phone1.length() > 0) {
            System.out.println("Sending to " + phone1);
            sendMessage(phone1, msg, true);
        }
        if (phone2.length() > 0) {
            System.out.println("Sending to " + phone2);
            sendMessage(phone2, msg, true);
        }
        if (phone3.length() > 0) {
            System.out.println("Sending to " + phone3);
            sendMessage(phone3, msg, true);
        }
    }

    //send event message via SMS
    public void sendMessage(String dest, String message, boolean active) {
        // The text starts with a line break, three dashes and a line break, then the prefix and
        // the message; overLoad(false), for example, yields "Restore from alarm: Overload" after
        // the dashes.
        StringBuilder preMsg = new StringBuilder("\n---\n");
        if (active)
            preMsg.append("Alarm condition detected: ");
        else
            preMsg.append("Restore from alarm: ");
        preMsg.append(message);
        
        logger.info("Sending alert SMS: " + message);

        try {
            // Each argument is a separate array entry, so the message text is not split on spaces.
            // waitFor blocks the caller, so alerts to several numbers go out one after another.
            // Failures are only logged.
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/sms.sh", carrier, dest, preMsg.toString()}).waitFor();
        } catch (Exception ex) {
            logger.error("", ex);
        }
    }

    //send report msg via SMS
    public void sendReport(String dest, String message, boolean active) {
        // Uses the same framing and script as sendMessage, but without the alarm or restore
        // prefix.
        StringBuilder preMsg = new StringBuilder("\n---\n");
        preMsg.append(message);
        logger.info("Sending report SMS: " + message);

        try {
            Runtime.getRuntime().exec(new String[]{"/run/netman/extra/bin/sms.sh", carrier, dest, preMsg.toString()}).waitFor();
        } catch (Exception ex) {
            logger.error(null, ex);
        }
    }

    //prepare report msg via SMS
    public void sendReportMessage() {
        try {
            int numEvent = 0;
            // The event count is the counting script's exit status after waitFor, not its output.
            if (weekly) {
                Process ps = Runtime.getRuntime().exec("/run/netman/smtp/countLastWeekEvents.sh");
                ps.waitFor();
                numEvent = ps.exitValue();
            } else {
                Process ps = Runtime.getRuntime().exec("/run/netman/smtp/countLastDayEvents.sh");
                ps.waitFor();
                numEvent = ps.exitValue();
            }


            // The message is "Current status: " plus the shared status converted to text, then the
            // event count, or "None." when the count is zero.
            StringBuilder sb = new StringBuilder("Current status: ");
            sb.append(new String(NetMan.status));
            sb.append("Events since last report: ");
            //check events
            if (numEvent == 0)
                sb.append("None.");
            else
                sb.append(numEvent);
            String msg = sb.toString();

            // Every non-empty number gets the report, whatever its event mask.
            if (phone1.length() > 0) {
                logger.info("Sending to " + phone1);
                sendReport(phone1, msg, true);
            }
            if (phone2.length() > 0) {
                logger.info("Sending to " + phone2);
                sendReport(phone2, msg, true);
            }
            if (phone3.length() > 0) {
                logger.info("Sending to " + phone3);
                sendReport(phone3, msg, true);
            }
        } catch (Exception e) {
            // An error from a counting script ends the report here; failures of individual sends
            // are logged inside sendReport.
            logger.error("SMS: Error sending report", e);
        }
    }

    @Override
    public void processEvent(DefaultCommStatus.VUEvent event, boolean rise) {
    }
    
    @Override
    public void processState(DefaultCommStatus.VUState state, boolean rise) {
    }
    
    
}
