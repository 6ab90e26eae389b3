/*
 * The shared state lives in static fields guarded by the class lock: the active alarms, and the
 * servers with a parallel list of their executors. A service must be registered before polling
 * starts to see every change, since dispatch reaches only the servers already in the list. raise
 * reports a VUEvent only when the alarm set changes, so callers may call it on every poll. Sensor
 * alarms are checked only while 1-Wire is enabled, with hysteresis for temperature and humidity.
 */
package com.galberio.nsio;

import com.galberio.NetMan;
import com.galberio.OneWire.DriverOneWire;
import com.galberio.RielloServer;
import com.galberio.data.VirtualUps;
import com.galberio.setup.Configuration;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the UPS drivers. Each poll reads the UPS into a new VirtualUps, compares it with NetMan.u
 * and tells each registered server of every change, once. Each server takes its events in order on
 * a thread of its own, so that none holds up the polling or the other servers. Each change told is
 * appended to the device's event log, EVENTS, a line starting with its time in seconds.
 */
public abstract class DefaultCommStatus {

    static final Logger logger = LoggerFactory.getLogger(DefaultCommStatus.class);
    public static final String EVENTS = "/run/netman/smtp/events.log";

    public enum VUEvent {
        BATTERY_LOW, SHUTDOWN_ACTIVE_UPS, SHUTDOWN_IMMINENT_UPS, BYPASS_BAD,
        ENV_TEMP_HIGH_1, ENV_TEMP_HIGH_2, ENV_TEMP_HIGH_3, ENV_TEMP_HIGH_4, ENV_TEMP_HIGH_5, ENV_TEMP_HIGH_6,
        ENV_TEMP_LOW_1, ENV_TEMP_LOW_2, ENV_TEMP_LOW_3, ENV_TEMP_LOW_4, ENV_TEMP_LOW_5, ENV_TEMP_LOW_6,
        ENV_HUM_HIG_1, ENV_HUM_HIG_2, ENV_HUM_HIG_3, ENV_HUM_HIG_4, ENV_HUM_HIG_5, ENV_HUM_HIG_6,
        ENV_HUM_LOW_1, ENV_HUM_LOW_2, ENV_HUM_LOW_3, ENV_HUM_LOW_4, ENV_HUM_LOW_5, ENV_HUM_LOW_6,
        ENV_IO_1, ENV_IO_2, ENV_IO_3, ENV_IO_4, ENV_IO_5, ENV_IO_6
    }

    public enum VUState {
    }

    public enum MDUSTATUS {
        NORMAL, ANOMALY, FAULT, LOCK
    }

    /**
     * -1 while on line; otherwise the millisecond time at which the UPS went on battery.
     */
    public static long timestampBattery = -1;
    public static MDUSTATUS mduStatus = MDUSTATUS.NORMAL;
    public static MDUSTATUS stsStatus = MDUSTATUS.NORMAL;
    public static boolean mduManualBypass;

    static final EnumSet<VUEvent> alarms = EnumSet.noneOf(VUEvent.class);
    static final ArrayList<RielloServer> servers = new ArrayList<>();
    /**
     * queues.get(i) serves servers.get(i); register adds to both lists under one lock, so the
     * indices stay aligned.
     */
    static final ArrayList<ExecutorService> queues = new ArrayList<>();
    boolean commLost;

    public static synchronized boolean hasAlarm(VUEvent event) {
        return alarms.contains(event);
    }

    public static synchronized void register(RielloServer server) {
        servers.add(server);
        // One thread per server keeps that server's events in order and lets a slow server delay
        // only its own queue.
        queues.add(Executors.newSingleThreadExecutor());
    }

    /**
     * Reads the UPS's readings into u; false when the UPS does not answer.
     */
    protected abstract boolean read(VirtualUps u);

    public abstract void asyncExecute(byte[] command);

    interface Event {
        void send(RielloServer server) throws Exception;
    }

    /**
     * Holding the class lock while logging and queuing puts events in the same order in the log
     * and in every server's queue.
     */
    static synchronized void dispatch(String what, Event event) {
        // Opened in append mode. A write failure is only logged, and the servers are still told.
        try (FileWriter log = new FileWriter(EVENTS, true)) {
            log.write(System.currentTimeMillis() / 1000 + " " + what + "\n");
        } catch (IOException ex) {
            logger.warn("Event log not written: {}", ex.toString());
        }
        for (int i = 0; i < servers.size(); i++) {
            RielloServer server = servers.get(i);
            queues.get(i).execute(() -> {
                // A failing callback is logged, and the queue goes on with the next event.
                try {
                    event.send(server);
                } catch (Exception ex) {
                    logger.error(null, ex);
                }
            });
        }
    }

    static void raise(VUEvent event, boolean rise) {
        synchronized (DefaultCommStatus.class) {
            // EnumSet.add and remove return false when nothing changed, so raising an active alarm
            // or clearing an inactive one sends nothing.
            if (rise ? !alarms.add(event) : !alarms.remove(event)) {
                return;
            }
        }
        // Dispatched after leaving the block; dispatch takes the same lock itself.
        dispatch(event + " " + rise, s -> s.processEvent(event, rise));
    }

    /**
     * Polls the UPS once; false when it did not answer.
     */
    public boolean poll() {
        // A fresh object each poll, so the lambdas below can read n later on the server threads
        // without seeing a newer reading.
        VirtualUps n = new VirtualUps();
        if (!read(n)) {
            // Reported once on the first failed poll and once on the first answer after it, not on
            // every poll.
            if (!commLost) {
                logger.warn("Communication with the UPS lost");
                commLost = true;
                dispatch("commLost true", s -> s.commLost(true));
            }
            return false;
        }
        if (commLost) {
            commLost = false;
            dispatch("commLost false", s -> s.commLost(false));
        }
        VirtualUps o = NetMan.u;
        // The first answered poll compares with the object NetMan created, whose booleans are
        // false, so a UPS already on battery at start gives onBattery.
        NetMan.u = n;
        if (n.BATTERYWORK != o.BATTERYWORK) {
            timestampBattery = n.BATTERYWORK ? System.currentTimeMillis() : -1;
            dispatch(n.BATTERYWORK ? "onBattery" : "onLine", n.BATTERYWORK ? s -> s.onBattery() : s -> s.onLine());
        }
        if (n.BATTERYLOW != o.BATTERYLOW) {
            dispatch("lowBattery " + n.BATTERYLOW, s -> s.lowBattery(n.BATTERYLOW));
            // Low battery goes out both as lowBattery and as the BATTERY_LOW event.
            raise(VUEvent.BATTERY_LOW, n.BATTERYLOW);
        }
        if (n.ONBYPASS != o.ONBYPASS) {
            dispatch("onBypass " + n.ONBYPASS, s -> s.onBypass(n.ONBYPASS));
        }
        if (n.OUTPUTPOWERED != o.OUTPUTPOWERED) {
            dispatch("upsOn " + n.OUTPUTPOWERED, s -> s.upsOn(n.OUTPUTPOWERED));
        }
        if (n.BLACKA != o.BLACKA) {
            dispatch("irmsBlackout " + n.BLACKA + " 0", s -> s.irmsBlackout(n.BLACKA, 0));
        }
        if (n.BLACKB != o.BLACKB) {
            dispatch("irmsBlackout " + n.BLACKB + " 1", s -> s.irmsBlackout(n.BLACKB, 1));
        }
        for (int i = 0; i < n.OVERLOADI.length; i++) {
            if (n.OVERLOADI[i] != o.OVERLOADI[i]) {
                int line = i;
                dispatch("irmsOverload " + n.OVERLOADI[line] + " " + line, s -> s.irmsOverload(n.OVERLOADI[line], line));
            }
        }
        if (DriverOneWire.isRunning()) {
            checkSensors(n.ONEWIRE);
        }
        return true;
    }

    /**
     * Raises a sensor alarm past its threshold and clears it once back past the threshold less
     * the hysteresis.
     */
    static void check(VUEvent event, boolean over, boolean back) {
        // Between the two bounds neither branch runs and the alarm keeps its state: with threshold
        // 300 and hysteresis 20, 305 raises it, 290 keeps it and 279 clears it.
        if (over) {
            raise(event, true);
        } else if (back) {
            raise(event, false);
        }
    }

    static void checkSensors(byte[] onewire) {
        for (int n = 0; n < 6; n++) {
            int type = onewire[n * 4];
            int value = onewire[n * 4 + 1];
            // An unknown type or a value of -1 skips the sensor and leaves its alarms as they
            // were.
            if (type < 0 || type > 2 || value == -1) {
                continue;
            }
            // The signed high byte times 256 plus the unsigned low byte: bytes 1, 44 give 300, and
            // -1, -6 give -6.
            int t = onewire[n * 4 + 2] * 256 + (onewire[n * 4 + 3] & 0xff);
            // Sensor index 0 to 5 maps to the constant suffixes 1 to 6.
            check(VUEvent.valueOf("ENV_TEMP_HIGH_" + (n + 1)), t > DriverOneWire.sogliaHtemp, t < DriverOneWire.sogliaHtemp - DriverOneWire.isteresiT);
            check(VUEvent.valueOf("ENV_TEMP_LOW_" + (n + 1)), t < DriverOneWire.sogliaLtemp, t > DriverOneWire.sogliaLtemp + DriverOneWire.isteresiT);
            if (type == 1) {
                check(VUEvent.valueOf("ENV_HUM_HIG_" + (n + 1)), value > DriverOneWire.sogliaHhum, value < DriverOneWire.sogliaHhum - DriverOneWire.isteresiH);
                check(VUEvent.valueOf("ENV_HUM_LOW_" + (n + 1)), value < DriverOneWire.sogliaLHum, value > DriverOneWire.sogliaLHum + DriverOneWire.isteresiH);
            } else if (type == 2) {
                // an input away from its normal state (both closed, or both open) is an alarm
                int normal = Configuration.normallyClose ? 3 : 0;
                // Only the low two bits count: with normallyClose, normal is 3, so bits 01 give an
                // alarm. There is no hysteresis, but raise sends only changes.
                raise(VUEvent.valueOf("ENV_IO_" + (n + 1)), (value & 3) != normal);
            }
        }
    }
}
