/*
 * Switches DebugFlags monitoring and fallback off when the class loads. The class-private
 * resetFlags then ensures DebugFlags is running and turns fallback back on.
 */
package com.apptimize;

class FlagResetter {

    static {
        DebugFlags.monitoring = false;
        DebugFlags.fallbackEnabled = false;
    }

    private FlagResetter(){};

    private static void resetFlags(String exceptionName) {
        DebugFlags.ensureRunning();
        DebugFlags.fallbackEnabled = true;
    }

}
