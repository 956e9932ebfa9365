/*
 * Thin static wrapper over android.util.Log. Each level has a plain overload and a Throwable
 * overload that pass the tag, message and cause straight through, with no filtering here. Whether
 * a message shows up depends on the platform's own log settings.
 */
package com.apptimize;

/**
 * The SDK's logger: writes to the platform log under the caller's tag.
 */
final class Log {
    private Log() {
    }

    static void verbose(String tag, String message) {
        android.util.Log.v(tag, message);
    }

    static void verbose(String tag, String message, Throwable cause) {
        android.util.Log.v(tag, message, cause);
    }

    static void debug(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    static void debug(String tag, String message, Throwable cause) {
        android.util.Log.d(tag, message, cause);
    }

    static void info(String tag, String message) {
        android.util.Log.i(tag, message);
    }

    static void info(String tag, String message, Throwable cause) {
        android.util.Log.i(tag, message, cause);
    }

    /**
     * The level used by the failure paths in this package, such as failed group fetches,
     * conditions that throw and missing view hooks.
     */
    static void warn(String tag, String message) {
        android.util.Log.w(tag, message);
    }

    static void warn(String tag, String message, Throwable cause) {
        android.util.Log.w(tag, message, cause);
    }

    static void error(String tag, String message) {
        android.util.Log.e(tag, message);
    }

    static void error(String tag, String message, Throwable cause) {
        android.util.Log.e(tag, message, cause);
    }
}
