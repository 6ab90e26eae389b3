/*
 * Callbacks through which DefaultCommStatus tells a registered service of UPS changes. Each call
 * runs on that service's own single-thread executor, so a service receives its calls one at a time
 * and in dispatch order. A boolean on is true when a condition begins and false when it ends. The
 * default methods do nothing, so a service overrides only the ones it handles.
 */
package com.galberio;

import com.galberio.nsio.DefaultCommStatus;

/**
 * A service that the UPS driver tells of each change of the UPS's state.
 */
public interface RielloServer {

    void upsOn(boolean on);

    void onBattery();

    void onLine();

    void alarm(boolean on);

    void internalAlarm(boolean on);

    void batteryBad(boolean on);

    void lowBattery(boolean on);

    void overtemperature(boolean on);

    void overLoad(boolean on);

    void onBypass(boolean on);

    void commLost(boolean on);

    void upsFail(boolean on);

    void upsLock(boolean on);

    void powerOFF(boolean on);

    void solWait(boolean on);

    void solFault(boolean on);

    void solPermanentFault(boolean on);

    void syncroBad(boolean on);

    void overloadT(boolean on);

    void xtsFail(boolean on);

    void transAct(boolean on);

    void source1Bad(boolean on);

    void source2Bad(boolean on);

    /**
     * line is 0 for BLACKA and 1 for BLACKB.
     */
    void irmsBlackout(boolean on, int line);

    /**
     * line is the OVERLOADI index, 0 to 7.
     */
    void irmsOverload(boolean on, int line);

    void processEvent(DefaultCommStatus.VUEvent event, boolean rise);

    void processState(DefaultCommStatus.VUState state, boolean rise);

    default void inputBad(boolean on) {
    }

    default void outputBad(boolean on) {
    }

    default void mduNormal() {
    }

    default void mduAnomaly() {
    }

    default void mduFault() {
    }

    default void mduLock() {
    }

    default void mduManualBypass() {
    }

    default void stsNormal() {
    }

    default void stsAnomaly() {
    }

    default void stsFault() {
    }

    default void stsLock() {
    }

    default void stsManualBypass() {
    }
}
