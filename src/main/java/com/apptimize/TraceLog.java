/*
 * Static helpers that log, at verbose level under the TraceLog tag, a message followed by the
 * string form of a view or a variant.
 */
package com.apptimize;

import android.view.View;

/**
 * Verbose trace of the state applied to views.
 */
final class TraceLog {
    private static final String TAG = TraceLog.class.getSimpleName();

    private TraceLog() {
    }

    static void traceView(String message, View view) {
        Log.verbose(TAG, message + " " + view);
    }

    static void traceVariant(String message, Variant variant) {
        Log.verbose(TAG, message + " " + variant);
    }
}
