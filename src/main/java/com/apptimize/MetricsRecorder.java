/*
 * Keeps the current variants keyed by Long id, the variants still waiting for upload, and a
 * revision that every change raises. Each change also writes the whole state as JSON to private
 * preferences, and the constructor reads it back. The cycle is: take a snapshot, upload it, then
 * call markUploaded with that snapshot. All public methods lock the instance.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records the results of the variants the user is in: participation, counted events and recorded values go
 * into each variant's UserContext. Each change raises the revision; the upload marks the revision it sent.
 * The results are kept in the app's preferences so that they survive a restart.
 */
class MetricsRecorder {
    private static final String TAG = MetricsRecorder.class.getSimpleName();
    private static final String PREFERENCES_NAME = "metrics_recorder";
    private static final String RESULTS_KEY = "results";

    private final SharedPreferences preferences;
    /**
     * Current variants by id; only these receive participation, counts and recorded values.
     */
    private Map<Long, SnapshotPair> variants = new HashMap<Long, SnapshotPair>();
    /**
     * Variants that are no longer current but whose results still wait for upload; they keep being
     * saved until markUploaded removes them.
     */
    private List<SnapshotPair> inFlight = new ArrayList<SnapshotPair>();
    /**
     * Starts at 1, which is above the initial synced version of 0; restored state can raise it.
     */
    private long revision = 1;
    /**
     * Not stored, so after a restart it stays 0 until the next upload is marked.
     */
    private long syncedVersion = 0;
    private boolean stopped = false;

    MetricsRecorder(Context context, ApptimizeClient client) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String stored = preferences.getString(RESULTS_KEY, null);
        if (stored != null) {
            try {
                VariantSnapshot snapshot = VariantSnapshot.fromJson(new JSONObject(stored), client);
                variants = new HashMap<Long, SnapshotPair>(snapshot.getVariantMap());
                inFlight = new ArrayList<SnapshotPair>(snapshot.getVariantList());
                // A stored revision of 7 gives 7, and the next change makes it 8; a stored value
                // below 1 leaves 1.
                revision = Math.max(revision, snapshot.getRevision());
            } catch (JSONException e) {
                Log.warn(TAG, RESULTS_KEY, e);
            }
        }
    }

    synchronized VariantSnapshot snapshot() {
        return new VariantSnapshot(variants, inFlight, revision);
    }

    synchronized long getSyncedVersion() {
        return syncedVersion;
    }

    /**
     * Takes the variants of a new enrollment pass; variants dropped from it stay in flight (as the pass lists them).
     */
    synchronized void update(VariantSnapshot snapshot) {
        variants = new HashMap<Long, SnapshotPair>(snapshot.getVariantMap());
        inFlight = new ArrayList<SnapshotPair>(snapshot.getVariantList());
        changed();
    }

    /**
     * Keeps the results of an earlier snapshot: any variant of it that is neither current nor in flight is put in flight.
     */
    synchronized void restore(Map<Long, SnapshotPair> earlierVariants, List<SnapshotPair> earlierInFlight) {
        List<SnapshotPair> earlier = new ArrayList<SnapshotPair>(earlierVariants.values());
        earlier.addAll(earlierInFlight);
        boolean added = false;
        for (SnapshotPair pair : earlier) {
            // A pair is added only when its variant id is not current and no equal pair is already
            // in flight, so restoring the same snapshot twice adds nothing the second time.
            if (!variants.containsKey(pair.variant.getId()) && !inFlight.contains(pair)) {
                inFlight.add(pair);
                added = true;
            }
        }
        if (added) {
            changed();
        }
    }

    synchronized void recordParticipation(long testId) {
        SnapshotPair pair = variants.get(testId);
        if (pair == null) {
            return;
        }
        pair.context.participate();
        changed();
    }

    /**
     * Adds the amount to the named metric of every variant the user participates in.
     */
    synchronized void increment(String name, double amount) {
        for (SnapshotPair pair : variants.values()) {
            // Only variants with recorded participation get the amount, but the revision rises
            // even when no variant qualifies.
            if (pair.context.hasParticipated()) {
                pair.context.increment(name, amount);
            }
        }
        changed();
    }

    /**
     * Records a value of the named metric in every variant the user participates in.
     */
    synchronized void record(String name, double value) {
        for (SnapshotPair pair : variants.values()) {
            if (pair.context.hasParticipated()) {
                pair.context.record(name, value);
            }
        }
        changed();
    }

    /**
     * Marks the snapshot as uploaded: its revision is synced and its variants in flight are done.
     */
    synchronized void markUploaded(VariantSnapshot uploaded) {
        syncedVersion = Math.max(syncedVersion, uploaded.getRevision());
        // If anything changed after the snapshot was taken, its revision is behind. For example,
        // with the snapshot at 5 and the current revision at 6, syncedVersion becomes 5 but the
        // in-flight variants stay for the next upload.
        if (uploaded.getRevision() == revision) {
            inFlight.removeAll(uploaded.getVariantList());
        }
        save();
    }

    synchronized void stop() {
        save();
        stopped = true;
    }

    private void changed() {
        revision++;
        save();
    }

    private void save() {
        if (stopped) {
            return;
        }
        try {
            // apply writes asynchronously; snapshot() re-enters the lock that the calling method
            // already holds.
            preferences.edit().putString(RESULTS_KEY, snapshot().toJson().toString()).apply();
        } catch (JSONException e) {
            Log.warn(TAG, RESULTS_KEY, e);
        }
    }
}
