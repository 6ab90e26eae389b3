/*
 * Reads KEY=VALUE settings. Defaults are loaded once from the classpath resource defaults.conf
 * when the class initialises, while STORE is re-read on every get, so a value another process
 * writes to STORE is seen on the next call. The typed accessors turn a missing or malformed value
 * into an empty array, false, or an IOException.
 */
package com.galberio;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * The device's settings store: KEY=VALUE lines in STORE, written by /run/netman/extra/bin/setConfig.sh.
 * A key that the store lacks falls back to the factory defaults shipped in defaults.conf.
 */
public class Expertsh {

    public static final String STORE = "/run/netman/cfg/netman.conf";
    static final HashMap<String, String> defaults = new HashMap<>();

    static {
        try {
            load(new BufferedReader(new InputStreamReader(Expertsh.class.getResourceAsStream("defaults.conf"))), defaults);
        } catch (IOException ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    private static void load(BufferedReader br, HashMap<String, String> map) throws IOException {
        String line;
        while ((line = br.readLine()) != null) {
            // Splits at the first '=', so "a=b=c" gives key a and value "b=c". Lines without '='
            // or starting with it are skipped, nothing is trimmed, and a later duplicate key
            // replaces an earlier one.
            int eq = line.indexOf('=');
            if (eq > 0) {
                map.put(line.substring(0, eq), line.substring(eq + 1));
            }
        }
        br.close();
    }

    public static String get(String key) {
        HashMap<String, String> stored = new HashMap<>();
        try {
            load(new BufferedReader(new FileReader(STORE)), stored);
        } catch (IOException ex) {
            // no store yet: factory defaults only
        }
        String value = stored.get(key);
        // A key present in STORE wins over its default, whatever its value.
        return value != null ? value : defaults.get(key);
    }

    public static byte[] getNotNull(String key) {
        String value = get(key);
        return value == null ? new byte[0] : value.getBytes();
    }

    public static boolean getBool(String key) {
        // Only the exact, case-sensitive text true gives true; a missing key gives false.
        return "true".equals(get(key));
    }

    public static int getInt(String key) throws IOException {
        String value = get(key);
        if (value == null) {
            throw new IOException("No setting " + key);
        }
        try {
            // Trimmed, so " 25 " parses to 25.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException ex) {
            throw new IOException("Setting " + key + " is not a number: " + value, ex);
        }
    }
}
