/*
 * Tests DefaultCommStatus change detection by recording what it tells a registered RielloServer. A
 * proxy built once in the static block adds each called method's name and arguments to a shared
 * list. poll writes the UPS readings file, or deletes it so the UPS seems not to answer. It then
 * clears the list, runs the same driver twice and returns a copy of the list. The driver and
 * DefaultCommStatus keep their state between polls, so within a test each assertion depends on the
 * polls before it.
 */
package com.galberio.nsio;

import static com.galberio.Device.*;
import static org.junit.jupiter.api.Assertions.*;

import com.galberio.NetMan;
import com.galberio.OneWire.DriverOneWire;
import com.galberio.RielloServer;
import com.galberio.data.VirtualUps;
import com.galberio.setup.Configuration;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The driver's change detection: each change reaches the servers once, sensors with hysteresis.
 */
class DefaultCommStatusTest {

    /**
     * Filled by the proxy and read or cleared by poll, always under its own lock.
     */
    static final List<String> calls = new ArrayList<>();
    static final StandInDriver driver = new StandInDriver();

    static {
        // The handler returns null for every method, which only works for methods that return void
        // or an object. A primitive return type would make the proxy throw NullPointerException.
        DefaultCommStatus.register((RielloServer) Proxy.newProxyInstance(RielloServer.class.getClassLoader(), new Class<?>[]{RielloServer.class}, (proxy, m, args) -> {
            synchronized (calls) {
                calls.add(m.getName() + (args == null ? "" : Arrays.toString(args)));
            }
            return null;
        }));
    }

    /** Polls twice with these readings (none: the UPS does not answer) and returns what the servers were told. */
    static List<String> poll(String... readings) throws Exception {
        // A missing readings file is how the tests show the UPS not answering, which should give
        // commLost[true].
        if (readings.length == 0) {
            new java.io.File(READINGS).delete();
        } else {
            write(READINGS, readings);
        }
        synchronized (calls) {
            calls.clear();
        }
        // The second poll with the same readings must add nothing, so each expected list shows
        // each change only once.
        driver.poll();
        driver.poll();
        // Gives any calls made off this thread time to land before the list is copied.
        Thread.sleep(300);
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    @Test
    void eachChangeIsToldOnce() throws Exception {
        NetMan.u = new VirtualUps();
        // Index 11 set to NO keeps the 1-Wire sensors unchecked, as the end of the second test
        // shows.
        Configuration.dataAdditional[11] = Configuration.selectedNO;
        assertEquals(List.of("onBattery"), poll("BATTERYWORK=true"));
        assertNotEquals(-1, DefaultCommStatus.timestampBattery);
        assertEquals(List.of("lowBattery[true]", "processEvent[BATTERY_LOW, true]"), poll("BATTERYWORK=true", "BATTERYLOW=true"));
        assertTrue(DefaultCommStatus.hasAlarm(DefaultCommStatus.VUEvent.BATTERY_LOW));
        // The third OVERLOADI flag is index 2, which gives irmsOverload[true, 2]. BATTERYWORK is
        // now absent, so the UPS is back on line and low battery clears.
        assertEquals(List.of("onLine", "lowBattery[false]", "processEvent[BATTERY_LOW, false]", "irmsBlackout[true, 1]", "irmsOverload[true, 2]"),
                poll("BLACKB=true", "OVERLOADI=false,false,true"));
        assertEquals(-1, DefaultCommStatus.timestampBattery);
        assertFalse(DefaultCommStatus.hasAlarm(DefaultCommStatus.VUEvent.BATTERY_LOW));
        // Only the communication change is told. The blackout and overload states are not repeated
        // or cleared while the UPS is silent.
        assertEquals(List.of("commLost[true]"), poll());
        assertEquals(List.of("commLost[false]", "irmsBlackout[false, 1]", "irmsOverload[false, 2]"), poll("BATTERYWORK=false"));
    }

    @Test
    void sensorsRiseAndClearWithHysteresis() throws Exception {
        NetMan.u = new VirtualUps();
        Configuration.dataAdditional[11] = Configuration.selectedYES;
        Configuration.normallyClose = false;
        DriverOneWire.sogliaHtemp = 280;
        DriverOneWire.sogliaLtemp = 50;
        DriverOneWire.isteresiT = 20;
        DriverOneWire.sogliaHhum = 70;
        DriverOneWire.sogliaLHum = 20;
        DriverOneWire.isteresiH = 5;
        // sensor 1: temperature 30.0; sensor 2: humidity 75 at 20.0; sensor 3: an input closed
        assertEquals(List.of("processEvent[ENV_TEMP_HIGH_1, true]", "processEvent[ENV_HUM_HIG_2, true]", "processEvent[ENV_IO_3, true]"),
                poll("ONEWIRE=0,0,1,44,1,75,0,200,2,1,0,200"));
        // 1,10 gives 266, which is still above 280 - 20 = 260. Humidity 68 is still above 70 - 5 =
        // 65. Both stay raised, so nothing is told.
        assertEquals(List.of(), poll("ONEWIRE=0,0,1,10,1,68,0,200,2,1,0,200"));
        // 1,3 gives 259, which is below 260, and humidity 64 is below 65, so both clear. The input
        // opening clears its event too.
        assertEquals(List.of("processEvent[ENV_TEMP_HIGH_1, false]", "processEvent[ENV_HUM_HIG_2, false]", "processEvent[ENV_IO_3, false]"),
                poll("ONEWIRE=0,0,1,3,1,64,0,200,2,0,0,200"));
        // a sensor that does not answer raises nothing; with sensors off nothing is checked
        assertEquals(List.of(), poll("ONEWIRE=0,-1,0,10"));
        // With sensors off, a reading far above the limit raises no alarm.
        Configuration.dataAdditional[11] = Configuration.selectedNO;
        assertEquals(List.of(), poll("ONEWIRE=0,0,1,44"));
        assertFalse(DefaultCommStatus.hasAlarm(DefaultCommStatus.VUEvent.ENV_TEMP_HIGH_1));
    }
}
