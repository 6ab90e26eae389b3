/*
 * Sends the test SMS through SmsMessager, then exits with status 0.
 */
package com.galberio.setup;

import com.galberio.sms.SmsMessager;

public class TestSMS {

    public static void main(String[] args) {
        new SmsMessager().sendTestMessage();
        System.exit(0);
    }
}
