/*
 * Writes SDK trace messages to the debug log and, when a sink is set, also to that sink.
 */
package com.apptimize;

/**
 * The SDK's trace of what it does: each entry goes to the debug log, and to the sink when one is set
 * (print writes to the sink only). Bucket and PendingRequest keep per-endpoint request records of up to
 * slotCount entries.
 */
final class DebugLog {
    private static final String TAG = DebugLog.class.getSimpleName();
    static final int slotCount = 16;
    /** where trace output goes besides the debug log; null unless set */
    static volatile Logger sink;

    private DebugLog() {
    }

    static void log(String message) {
        Log.debug(TAG, message);
        print(message);
    }

    static void print(String message) {
        // The volatile sink is read once, so setting it to null at the same moment cannot cause a
        // null call between the check and the use.
        Logger target = sink;
        if (target != null) {
            // The message is passed as the argument of a "%s" pattern, not as the pattern itself.
            target.log("%s", message);
        }
    }
}
