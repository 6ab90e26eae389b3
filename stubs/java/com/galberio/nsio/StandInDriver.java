package com.galberio.nsio;

import com.galberio.RielloServer;
import com.galberio.data.VirtualUps;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the UPS and its serial protocols, which can't be had: each poll reads the UPS's
 * readings from READINGS, lines of a VirtualUps field name, '=' and its value (arrays as numbers
 * separated by commas, char fields as one character); a failed read is a lost communication. Each
 * command that the driver is sent is appended to COMMANDS, one line each.
 * The readings also carry the UPS's status flags that no VirtualUps field holds, as NAME=true or
 * false (a flag without a line is false): NAME a RielloServer method with one boolean, which every
 * server is called with once per change, or one of EVENTS, a VUEvent raised or cleared.
 */
public class StandInDriver extends DefaultCommStatus {

    public static final String READINGS = "/run/netman/ups/readings";
    public static final String COMMANDS = "/run/netman/ups/commands";
    static final List<String> EVENTS = List.of("SHUTDOWN_ACTIVE_UPS", "SHUTDOWN_IMMINENT_UPS", "BYPASS_BAD");
    /** The status flags as last read. */
    final HashMap<String, Boolean> flags = new HashMap<>();

    @Override
    protected boolean read(VirtualUps u) {
        HashMap<String, Boolean> now = new HashMap<>();
        try (BufferedReader br = new BufferedReader(new FileReader(READINGS))) {
            String line;
            while ((line = br.readLine()) != null) {
                int eq = line.indexOf('=');
                if (eq > 0) {
                    String name = line.substring(0, eq).trim(), text = line.substring(eq + 1).trim();
                    try {
                        set(u, u.getClass().getField(name), text);
                    } catch (NoSuchFieldException flag) {
                        // a status flag; a name that is neither a field nor a flag fails the read
                        if (!EVENTS.contains(name)) {
                            RielloServer.class.getMethod(name, boolean.class);
                        }
                        now.put(name, Boolean.parseBoolean(text));
                    }
                }
            }
        } catch (Exception ex) {
            logger.debug("No readings from the UPS: {}", ex.toString());
            return false;
        }
        flags.forEach((name, was) -> now.putIfAbsent(name, false));
        now.forEach((name, on) -> {
            if (on != flags.getOrDefault(name, false)) {
                if (EVENTS.contains(name)) {
                    raise(VUEvent.valueOf(name), on);
                } else {
                    dispatch(name + " " + on, s -> RielloServer.class.getMethod(name, boolean.class).invoke(s, on));
                }
            }
        });
        flags.putAll(now);
        return true;
    }

    static Object value(Class<?> type, String text) {
        if (type == boolean.class) {
            return Boolean.parseBoolean(text);
        }
        if (type == char.class) {
            return text.charAt(0);
        }
        int n = Integer.parseInt(text.trim());
        return type == byte.class ? (Object) (byte) n : (Object) n;
    }

    static void set(VirtualUps u, Field f, String text) throws Exception {
        Class<?> type = f.getType();
        if (!type.isArray()) {
            f.set(u, value(type, text));
            return;
        }
        // a byte array without commas is text, such as UPSMODEL; it keeps at least its first length
        boolean chars = type == byte[].class && !text.contains(",");
        String[] items = chars ? text.split("") : text.split(",");
        Object first = f.get(u);
        Object array = Array.newInstance(type.getComponentType(), Math.max(items.length, Array.getLength(first)));
        System.arraycopy(first, 0, array, 0, Array.getLength(first));
        for (int i = 0; i < items.length && !text.isEmpty(); i++) {
            Array.set(array, i, chars ? (byte) items[i].charAt(0) : value(type.getComponentType(), items[i]));
        }
        f.set(u, array);
    }

    @Override
    public void asyncExecute(byte[] command) {
        try (FileOutputStream out = new FileOutputStream(COMMANDS, true)) {
            out.write(command);
            out.write('\n');
        } catch (Exception ex) {
            logger.error(null, ex);
        }
    }
}
