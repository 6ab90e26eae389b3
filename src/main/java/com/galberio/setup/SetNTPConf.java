/*
 * Builds the cron entry for periodic time sync from the stored NTP server, hour, week and month
 * values. It writes the entry to acron.conf and then runs the changentp script once. If any value
 * is empty or fails its check, the file is deleted instead, which disables the schedule.
 */
package com.galberio.setup;

import com.galberio.Expertsh;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SetNTPConf {
    public static void main(String[] args) throws Exception {
        Configuration.dataNTP[0] = Expertsh.get("ntp_server").getBytes();
        Configuration.dataNTP[1] = Expertsh.get("ntp_hour").getBytes();
        Configuration.dataNTP[2] = Expertsh.get("ntp_week").getBytes();
        Configuration.dataNTP[3] = Expertsh.get("ntp_month").getBytes();
        File f = new File("/home/ftproot/cfg/acron.conf");
        // An empty value in any of the four slots counts as "no schedule", not as an error.
        for (int i = 0; i < Configuration.dataNTP.length; i++)
            if (Configuration.dataNTP[i].length == 0) {
                f.delete();
                return;
            }
        if (!isHostName(Configuration.dataNTP[0])) {
            f.delete();
            return;
        }
        // Slots 1 to 3 become raw cron fields, so each must be a single token.
        for (int i = 1; i < Configuration.dataNTP.length; i++)
            if (!isCronField(Configuration.dataNTP[i])) {
                f.delete();
                return;
            }
        FileOutputStream out = new FileOutputStream(f);
        try {
            // Writes "0 <hour> <ntp_month> * <ntp_week> <script> <server>". For example, hour 3,
            // month 1 and week * give "0 3 1 * * /run/netman/extra/script/changentp <server>".
            out.write("0 ".getBytes());
            out.write(Configuration.dataNTP[1]);
            out.write(" ".getBytes());
            out.write(Configuration.dataNTP[3]);
            out.write(" * ".getBytes());
            out.write(Configuration.dataNTP[2]);
            out.write(" /run/netman/extra/script/changentp ".getBytes());
            out.write(Configuration.dataNTP[0]);
            out.write("\n".getBytes());
        } catch (IOException e) {
            f.delete();
            throw e;
        } finally {
            out.close();
        }
        // Starts one sync right away. The call does not wait for the script to finish.
        Runtime.getRuntime().exec(new String[]{"/run/netman/extra/script/changentp", new String(Configuration.dataNTP[0])});
    }

    /**
     * Accepts only ASCII letters, digits, '.', '-', ':' and '_', and no leading '-'. A leading '-'
     * would make the value look like an option to changentp.
     */
    private static boolean isHostName(byte[] value) {
        if (value.length == 0 || value[0] == '-')
            return false;
        for (int i = 0; i < value.length; i++) {
            char c = (char) value[i];
            if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '.' || c == '-' || c == ':' || c == '_'))
                return false;
        }
        return true;
    }

    /**
     * Rejects any byte at or below space, which covers control characters, spaces and line breaks.
     * It also rejects '%', which cron turns into a newline. Bytes of 0x80 and above pass.
     */
    private static boolean isCronField(byte[] value) {
        for (int i = 0; i < value.length; i++)
            if ((value[i] & 0xFF) <= ' ' || value[i] == '%')
                return false;
        return true;
    }
}
