/*
 * Keeps one Experiment in memory, guarded by this object, and mirrors it as JSON text under a
 * single storage key. The constructor loads that key once. setState writes or removes the stored
 * copy to match, while clearStored and reset each touch only one side. Disk access runs under a
 * StrictMode policy that allows disk writes and is restored afterwards.
 */
package com.apptimize;

import android.os.StrictMode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one experiment state (an Experiment) and keeps a copy of it in a key-value storage, so that it survives
 * a process restart.
 */
class StateHolder {
    private static final String STATE_KEY = "state";
    private static final String PENDING_STATE_KEY = "pending_state";
    private static final String TAG = StateHolder.class.getSimpleName();

    private final EditableStorage store;
    private final ApptimizeClient client;
    private final String key;
    private Experiment state;

    /**
     * @param pending whether this holds the pending (preview) state, which is kept under its own key
     */
    StateHolder(EditableStorage store, ApptimizeClient client, boolean pending) {
        this.store = store;
        this.client = client;
        // A normal holder and a pending holder on the same storage use different keys, so they
        // never overwrite each other.
        this.key = pending ? PENDING_STATE_KEY : STATE_KEY;
        // load runs in the constructor, so a holder already has the stored state, or null, when it
        // is handed out.
        load();
    }

    synchronized Experiment getState() {
        return state;
    }

    /**
     * Sets the state and stores it.
     */
    synchronized void setState(Experiment experiment) {
        this.state = experiment;
        if (experiment == null) {
            // A null state removes the key instead of writing a value.
            write(null);
            return;
        }
        try {
            // If toJson throws, the memory state is already set but the stored copy keeps its old
            // value.
            write(experiment.toJson().toString());
        } catch (JSONException e) {
            Log.error(TAG, e.toString(), e);
        }
    }

    /**
     * Drops the stored copy; the state stays in memory for this process only.
     */
    synchronized void clearStored() {
        write(null);
    }

    /**
     * Drops the state from memory (the stored copy is left alone).
     */
    synchronized void reset() {
        this.state = null;
    }

    private void load() {
        String json;
        // allowThreadDiskWrites returns the previous policy, and the outer finally restores it
        // even if the read throws.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            StorageSession session = store.openSession();
            try {
                json = session.read(key);
                session.commit();
            } finally {
                session.end();
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
        if (json == null) {
            return;
        }
        try {
            // Unparsable JSON or an invalid config is logged and leaves state null. The stored
            // text is left in place.
            this.state = Experiment.fromJson(new JSONObject(json), client);
        } catch (JSONException | ConfigParseException e) {
            Log.error(TAG, e.toString(), e);
        }
    }

    private void write(String json) {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            StorageTransaction transaction = store.openTransaction();
            try {
                // A null argument means remove.
                if (json != null) {
                    transaction.put(key, json);
                } else {
                    transaction.remove(key);
                }
                transaction.commit();
            } finally {
                transaction.end();
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }
}
