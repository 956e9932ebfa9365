/*
 * Names the kinds of entries in the results queue; each kind has a lowercase string key.
 */
package com.apptimize;

import java.util.Locale;

/**
 * The kinds of entries that go into the results queue; each payload carries its kind.
 */
enum ConfigConstants {
    EVENT,
    TYPED_EVENT,
    TIMING,
    HEARTBEAT,
    SNAPSHOT,
    ENROLLED_TESTS,
    EXPERIMENT_RECORDS,
    REPORTS;

    String getKey() {
        // Locale.US keeps the key the same on every device, for example ENROLLED_TESTS becomes
        // "enrolled_tests".
        return name().toLowerCase(Locale.US);
    }
}
