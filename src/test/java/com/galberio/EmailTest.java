/*
 * Tests the e-mail sender against GreenMail's local SMTP server, which listens on its fixed test
 * port. Each case first writes the settings store through Device.settings. It then either runs
 * TestEmail in a child JVM, whose exit code and output log in target/testemail.log are checked, or
 * calls Emailer2 in this JVM. The first test follows one successful delivery. The second test
 * checks three failures in order: no receiver for the event, no receiver selected, and a stopped
 * server.
 */
package com.galberio;

import static com.galberio.Device.*;
import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * TestEmail in a child JVM against an SMTP server on this machine.
 */
class EmailTest {

    @RegisterExtension
    static GreenMailExtension smtp = new GreenMailExtension(ServerSetupTest.SMTP);

    static final File OUT = new File("target/testemail.log");

    /**
     * Blocks until the child JVM ends, so the log is complete and the server has received
     * everything before any assertion runs.
     */
    static int testEmail() throws Exception {
        return start(OUT, "com.galberio.setup.TestEmail").waitFor();
    }

    @Test
    void testEmailGoesToTheSelectedReceivers() throws Exception {
        // Receiver flags are zero-based: rec0 is email_receiver1 and rec2 is email_receiver3.
        // Receiver 2 is empty and has no flag, so the message should go only to ops and boss.
        settings("email_server=localhost:" + ServerSetupTest.SMTP.getPort(), "email_sender=netman@example.org",
                "email_receiver1=ops@example.org", "email_receiver2=", "email_receiver3=boss@example.org",
                "email_rec0_evt2=true", "email_rec2_evt5=true", "email_event_send_ucom=true");
        // The child's log is the failure message, so a failed run shows its own output.
        assertEquals(0, testEmail(), text(OUT.getPath()));
        MimeMessage[] received = smtp.getReceivedMessages();
        assertEquals(2, received.length); // one message, delivered to each of its two receivers
        MimeMessage m = received[0];
        assertEquals("netman@example.org", m.getFrom()[0].toString());
        // The To order follows the receiver numbering, 1 then 3.
        assertEquals("[ops@example.org, boss@example.org]", Arrays.toString(m.getRecipients(Message.RecipientType.TO)));
        String body = GreenMailUtil.getBody(m);
        assertTrue(body.startsWith("Alarm condition detected: Test email"), body);
        assertTrue(body.contains("Battery charge: 0 %"), body);
    }

    @Test
    void noSelectedReceiverOrNoServerFails() throws Exception {
        settings("email_server=localhost:" + ServerSetupTest.SMTP.getPort(), "email_sender=netman@example.org",
                "email_receiver1=ops@example.org", "email_receiver2=dev@example.org", "email_rec1_evt0=true");
        // Event i uses mask bit 0x80 >> i, so 0x04 is event 5. Receiver 1 has no flags and
        // receiver 2 has only event 0, so no receiver matches and mailEvent must return non-zero.
        byte[] loBattery = {0x04};
        new Emailer2(false);
        // receiver 2 has event 0 (mask bit 0x80) only: an event with another bit reaches nobody
        assertNotEquals(0, Emailer2.mailEvent(loBattery[0], "Battery low".getBytes(), true));
        // A receiver address with no event flag at all counts as no receiver selected.
        settings("email_server=localhost:" + ServerSetupTest.SMTP.getPort(), "email_sender=netman@example.org", "email_receiver1=ops@example.org");
        assertNotEquals(0, testEmail());
        assertTrue(text(OUT.getPath()).contains("No e-mail receiver"));
        // With the server down the connection fails, and the line at 141 confirms nothing was
        // delivered.
        smtp.stop();
        settings("email_server=localhost:" + ServerSetupTest.SMTP.getPort(), "email_sender=netman@example.org",
                "email_receiver1=ops@example.org", "email_rec0_evt0=true");
        assertNotEquals(0, testEmail());
        assertTrue(text(OUT.getPath()).contains("E-mail not sent"));
        assertEquals(0, smtp.getReceivedMessages().length);
    }
}
