/*
 * Turns test enrollment and participation entries into internal events sent through the
 * ExperimentManager. Entries that arrive before start() are buffered in order and flushed by
 * start(); after that, track() reports them at once. Reporting runs outside the lock, so a slow
 * manager call does not stop other threads from tracking.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reports the user's enrollment and first participation in a test as internal events
 * (queued for upload, not counted as metrics). Entries tracked before start() wait for it.
 */
class EnrollmentTracker {
    static final String TEST_NAME_KEY = "test_name";
    static final String VARIANT_NAME_KEY = "variant_name";
    static final String PARTICIPATED_KEY = "participated";

    final ExperimentManager manager;
    private final List<Map<String, Object>> pending = new ArrayList<Map<String, Object>>();
    private boolean started = false;

    EnrollmentTracker(ExperimentManager manager) {
        this.manager = manager;
    }

    /**
     * An entry for the test: its enrollment (participated false) or its participation (participated true).
     */
    static Map<String, Object> createEntry(ApptimizeTestInfo testInfo, boolean participated) {
        Map<String, Object> entry = new HashMap<String, Object>();
        entry.put(TEST_NAME_KEY, testInfo.getTestName());
        entry.put(VARIANT_NAME_KEY, testInfo.getEnrolledVariantName());
        entry.put(PARTICIPATED_KEY, participated);
        // The entry is immutable, so it can sit safely in a Set and in the pending list; report
        // copies it before handing it on.
        return Collections.unmodifiableMap(entry);
    }

    void start() {
        List<Map<String, Object>> entries;
        synchronized (this) {
            started = true;
            // Copying and clearing under the lock means each pending entry is reported exactly
            // once, even if track runs at the same time.
            entries = new ArrayList<Map<String, Object>>(pending);
            pending.clear();
        }
        report(entries);
    }

    void track(Set<Map<String, Object>> entries) {
        synchronized (this) {
            if (!started) {
                pending.addAll(entries);
                return;
            }
        }
        report(new ArrayList<Map<String, Object>>(entries));
    }

    private void report(List<Map<String, Object>> entries) {
        for (Map<String, Object> entry : entries) {
            // The test name doubles as the event name, and the manager gets its own mutable copy
            // of the entry.
            manager.trackEventWithType((String) entry.get(TEST_NAME_KEY), TrackingType.INTERNAL, new HashMap<String, Object>(entry));
        }
    }
}
