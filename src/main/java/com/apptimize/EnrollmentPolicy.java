/*
 * Keeps, for each test id, the cycle and time of the user's first participation in that cycle. The
 * data is loaded once from private shared preferences and rewritten as one JSON string on every
 * change. recordParticipation decides first runs by comparing cycles, and update drops tests that
 * are no longer active. Every write touches both maps, so they always hold the same keys. All
 * non-private methods synchronize on the instance.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remembers when the user first participated in each test (per test cycle), across app restarts.
 * The first participation in a cycle is the test's first run.
 */
class EnrollmentPolicy {
    private static final String TAG = EnrollmentPolicy.class.getSimpleName();
    private static final String PREFERENCES_NAME = "enrollment_policy";
    private static final String PARTICIPATION_KEY = "participation";
    private static final String CYCLE_KEY = "cycle";
    private static final String TIME_KEY = "time";

    private final SharedPreferences preferences;
    /**
     * cycles and times share one key set: test id mapped to the last recorded cycle, and to the
     * wall-clock time of that participation.
     */
    private final Map<Long, Long> cycles = new HashMap<Long, Long>();
    private final Map<Long, Long> times = new HashMap<Long, Long>();

    EnrollmentPolicy(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String stored = preferences.getString(PARTICIPATION_KEY, null);
        if (stored == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(stored);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject entry = json.getJSONObject(key);
                // Keys are decimal test ids; for example {"42":{"cycle":3,"time":…}} loads test 42
                // with cycle 3.
                cycles.put(Long.valueOf(key), entry.getLong(CYCLE_KEY));
                times.put(Long.valueOf(key), entry.getLong(TIME_KEY));
            }
        } catch (JSONException | NumberFormatException e) {
            Log.warn(TAG, PARTICIPATION_KEY, e);
            // One bad entry drops everything loaded rather than keeping part of it, which keeps
            // the two maps in step; the stored string stays as it is until the next save.
            cycles.clear();
            times.clear();
        }
    }

    /**
     * Forgets the participation in tests the user is no longer enrolled in.
     */
    synchronized void update(StateSnapshot snapshot) {
        if (snapshot == null) {
            return;
        }
        Set<Long> enrolled = snapshot.getActiveKeys();
        // retainAll reports whether anything was removed, so preferences are rewritten only when
        // some test left the active set.
        if (cycles.keySet().retainAll(enrolled)) {
            times.keySet().retainAll(enrolled);
            save();
        }
    }

    /**
     * Records a participation in the test.
     *
     * @return true when it is the first participation in this cycle of the test
     */
    synchronized boolean recordParticipation(long testId, long cycle) {
        Long recordedCycle = cycles.get(testId);
        // A matching cycle means the participation was already counted. A new cycle for a known
        // test (stored 2, given 3) overwrites the entry and counts as a first run again.
        if (recordedCycle != null && recordedCycle.longValue() == cycle) {
            return false;
        }
        cycles.put(testId, cycle);
        times.put(testId, System.currentTimeMillis());
        save();
        return true;
    }

    /**
     * @return the time of the first participation, by test id
     */
    synchronized Map<Long, Long> getParticipationTimes() {
        return Collections.unmodifiableMap(new HashMap<Long, Long>(times));
    }

    synchronized boolean hasParticipated(long testId) {
        return times.containsKey(testId);
    }

    private void save() {
        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<Long, Long> entry : cycles.entrySet()) {
                JSONObject value = new JSONObject();
                value.put(CYCLE_KEY, entry.getValue().longValue());
                // Relies on times holding every key that cycles holds, which the paired writes
                // above keep true.
                value.put(TIME_KEY, times.get(entry.getKey()).longValue());
                json.put(String.valueOf(entry.getKey()), value);
            }
            // apply writes asynchronously, and every caller holds the instance lock, so saves are
            // issued one at a time.
            preferences.edit().putString(PARTICIPATION_KEY, json.toString()).apply();
        } catch (JSONException e) {
            Log.warn(TAG, PARTICIPATION_KEY, e);
        }
    }
}
