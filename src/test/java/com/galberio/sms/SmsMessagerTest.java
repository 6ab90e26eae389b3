/*
 * Tests the SMS messager through the outbox file where it writes each message. Each call to
 * settings empties the outbox, so every assertion sees only the messages sent since the last
 * settings call. Phones are chosen by keys sms_<phone><event>, with the phone index starting at 0.
 */
package com.galberio.sms;

import static com.galberio.Device.*;
import static org.junit.jupiter.api.Assertions.*;

import com.galberio.NetMan;

import org.junit.jupiter.api.Test;

class SmsMessagerTest {

    @Test
    void reportCountsTheLastDaysEvents() throws Exception {
        settings("sms_phone2=222");
        long now = System.currentTimeMillis() / 1000;
        // Lines start with epoch seconds. The entry from three days ago is left out and the two
        // recent ones are counted, which gives 2.
        write("/run/netman/smtp/events.log", (now - 3 * 86400) + " old", (now - 3600) + " on battery", (now - 60) + " on line");
        NetMan.status = "On line. ".getBytes();
        new SmsMessager().sendReportMessage();
        assertEquals("To: 222 (carrier: )\n\n---\nCurrent status: On line. Events since last report: 2\n\n", text(OUTBOX));
        // Empties the outbox again, so the empty events log can be seen giving None.
        settings("sms_phone2=222");
        write("/run/netman/smtp/events.log");
        new SmsMessager().sendReportMessage();
        assertTrue(text(OUTBOX).contains("Events since last report: None."));
    }

    @Test
    void eventMaskPicksThePhones() throws Exception {
        // sms_<phone><event>: event i is mask bit 7 - i
        settings("sms_phone1=111", "sms_phone2=222", "sms_phone3=333", "sms_04=true", "sms_15=true", "sms_24=true", "sms_26=true");
        SmsMessager sms = new SmsMessager();
        sms.onBattery();
        assertTrue(text(OUTBOX).contains("111") && text(OUTBOX).contains("333") && !text(OUTBOX).contains("222"));
        settings("sms_phone1=111", "sms_phone2=222", "sms_phone3=333", "sms_04=true", "sms_15=true", "sms_24=true", "sms_26=true");
        sms.lowBattery(false);
        assertEquals("To: 222 (carrier: )\n\n---\nRestore from alarm: Battery low\n\n", text(OUTBOX));
        // With no phones set, no message is written at all.
        settings();
        sms.onBypass(true);
        assertEquals("", text(OUTBOX));
    }
}
