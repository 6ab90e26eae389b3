package com.galberio;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the stand-in device's settings, files and programs. The tests run under stubs/device.
 */
public class Device {

    public static final String OUTBOX = "/run/netman/sms/outbox";
    public static final String READINGS = "/run/netman/ups/readings";
    public static final String COMMANDS = "/run/netman/ups/commands";
    static final String[] ETC = {"/etc/hostname", "/etc/hosts", "/etc/resolv.conf"};
    /** The device's network files as they were before the tests. */
    public static final HashMap<String, String> etc = new HashMap<>();

    static {
        // Taken once at class load, before any test writes these files. A file that is missing is
        // kept as "", so restoreEtc later writes it back as an empty file.
        for (String f : ETC) {
            etc.put(f, text(f));
        }
    }

    /** Puts the network files back, so that this host's name resolves again, and removes the interfaces file. */
    public static void restoreEtc() throws IOException {
        for (String f : ETC) {
            Files.writeString(Path.of(f), etc.get(f));
        }
        // The result of delete is ignored, so an interfaces file that is already gone is not an
        // error.
        new File("/etc/network/interfaces").delete();
    }

    /** Empties the settings store, the SMS outbox and the command file, and sets these KEY=VALUE settings. */
    public static void settings(String... keyValues) throws IOException {
        // Files.write truncates the store. With no arguments the store ends up as an empty file.
        Files.write(Path.of(Expertsh.STORE), Arrays.asList(keyValues));
        Files.deleteIfExists(Path.of(OUTBOX));
        Files.deleteIfExists(Path.of(COMMANDS));
    }

    public static void write(String path, String... lines) throws IOException {
        Files.write(Path.of(path), Arrays.asList(lines));
    }

    /** Starts a program of the jar in a child JVM; its output goes to the file out. */
    public static Process start(File out, String mainClass, String... args) throws IOException {
        // The child uses this JVM's java binary and class path, so it runs against the same
        // classes and stubs as the tests.
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), mainClass));
        cmd.addAll(Arrays.asList(args));
        // Redirecting to a file truncates it, so out holds only this run's output.
        return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
    }

    /** Waits up to the given seconds for the condition. */
    public static boolean await(int seconds, BooleanSupplier condition) throws InterruptedException {
        // Checks every 100 ms. With 0 seconds the loop does not run, and the final check below
        // still runs once.
        for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; Thread.sleep(100)) {
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        // One last check after the deadline, so a condition that became true during the last sleep
        // still counts.
        return condition.getAsBoolean();
    }

    public static String text(String path) {
        try {
            // A file that is missing and a read error both give "", so callers cannot tell either
            // from an empty file.
            return new File(path).exists() ? Files.readString(Path.of(path)) : "";
        } catch (IOException ex) {
            return "";
        }
    }
}
