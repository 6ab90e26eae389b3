/*
 * Sends one test email through Emailer2 and exits with the value returned by mailEvent.
 */
package com.galberio.setup;

import com.galberio.Emailer2;
import com.galberio.Expertsh;
import com.galberio.NetMan;
import com.galberio.data.VirtualUps;

public class TestEmail {

    public static void main(String[] args) {
        // The static NetMan fields are set before Emailer2 is constructed and used.
        NetMan.email_event_send_ucom = Expertsh.getBool("email_event_send_ucom");
        NetMan.u = new VirtualUps();
        try {
            new Emailer2(false);
            System.exit(Emailer2.mailEvent((byte) -1, "Test email".getBytes(), true));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached only when an exception was thrown, because the success path already exits with
        // mailEvent's result.
        System.exit(-1);
    }
}
