/*
 * Builds one plain-text mail for a UPS event and sends it over SMTP, reporting the outcome as a
 * return code instead of throwing: 0 sent, 1 a MessagingException, 2 no receiver. Receivers,
 * sender and server all come from Configuration.dataEmail, and the optional readings come from
 * NetMan.u, so both must be filled before mailEvent is called. The constructor only passes
 * writeHTML to Configuration.decodeFlash; mailEvent is static and uses no instance.
 */
package com.galberio;

import com.galberio.setup.Configuration;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Mails UPS events from email_sender through the SMTP server email_server (host or host:port) to
 * each receiver whose event mask shares a bit with the event.
 */
public class Emailer2 {

    public Emailer2(boolean writeHTML) {
        Configuration.decodeFlash(writeHTML);
    }

    /**
     * Returns 0 when the mail went out, non-zero otherwise.
     */
    public static int mailEvent(byte eventMask, byte[] text, boolean active) {
        // The three masks pair by index with receivers dataEmail[0] to dataEmail[2]: with
        // eventMask 0x40 and masks 0x40, 0x20, 0x60, receivers 0 and 2 are chosen. A receiver
        // whose address is empty is skipped even when its mask matches.
        byte[] masks = {Configuration.getEmail1(), Configuration.getEmail2(), Configuration.getEmail3()};
        ArrayList<InternetAddress> to = new ArrayList<>();
        try {
            for (int i = 0; i < masks.length; i++) {
                if ((masks[i] & eventMask) != 0 && Configuration.dataEmail[i].length > 0) {
                    to.add(new InternetAddress(new String(Configuration.dataEmail[i])));
                }
            }
            // Returns before any SMTP contact, so an event with no subscriber opens no connection.
            if (to.isEmpty()) {
                System.err.println("No e-mail receiver is selected for this event.");
                return 2;
            }
            StringBuilder body = new StringBuilder(active ? "Alarm condition detected: " : "Restore from alarm: ");
            body.append(new String(text)).append("\r\n");
            // Reads NetMan.u, which must be non-null whenever this flag is set.
            if (NetMan.email_event_send_ucom) {
                body.append("\r\nInput voltage: ").append(NetMan.u.INPUTVOLTAGE).append(" V")
                        .append("\r\nOutput voltage: ").append(NetMan.u.OUTPUTVOLTAGE).append(" V")
                        .append("\r\nOutput load: ").append(NetMan.u.OUTPUTLOAD).append(" %")
                        .append("\r\nBattery charge: ").append(NetMan.u.BATTERYESTCHARG).append(" %")
                        .append("\r\nBattery autonomy: ").append(NetMan.u.BATTERYESTTIME).append(" min")
                        .append("\r\nOn battery: ").append(NetMan.u.BATTERYWORK ? "yes" : "no").append("\r\n");
            }
            String server = new String(Configuration.dataEmail[6]);
            Properties props = new Properties();
            // "host:2525" gives host "host" and port "2525"; without a colon the whole value is
            // the host and port 25 is used.
            props.put("mail.smtp.host", server.contains(":") ? server.substring(0, server.indexOf(':')) : server);
            props.put("mail.smtp.port", server.contains(":") ? server.substring(server.indexOf(':') + 1) : "25");
            // The two ten-second limits keep an unresponsive server from holding the caller
            // indefinitely.
            props.put("mail.smtp.connectiontimeout", "10000");
            props.put("mail.smtp.timeout", "10000");
            MimeMessage msg = new MimeMessage(Session.getInstance(props));
            msg.setFrom(new InternetAddress(new String(Configuration.dataEmail[3])));
            msg.setRecipients(Message.RecipientType.TO, to.toArray(new InternetAddress[0]));
            msg.setSubject("UPS event: " + new String(text));
            msg.setText(body.toString());
            // Transport.send connects, sends and closes within this call. Any failure ends in the
            // catch and returns 1, including an unparsable address above, since AddressException
            // is a MessagingException.
            Transport.send(msg);
            return 0;
        } catch (MessagingException ex) {
            System.err.println("E-mail not sent: " + ex);
            return 1;
        }
    }
}
