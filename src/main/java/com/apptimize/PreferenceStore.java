/*
 * Wraps the SDK's private SharedPreferences file behind a singleton. getString and edit pass their
 * work to run. run executes the work on the caller's thread until attach supplies a client, and
 * afterwards hands it to that client's dispatcher through runLocked. Reads and writes relax the
 * StrictMode thread policy for disk access and always restore the previous policy in a finally
 * block. Writes go through PreferencesEditTask, which lets a PreferencesWriter fill an editor and
 * then commits it.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The SDK's SharedPreferences. Reads and edits run as SDK work once a client is attached, so that they do not
 * interleave with the SDK thread's.
 */
final class PreferenceStore {
    private static final String NAME = "sdk_preferences";
    private static final PreferenceStore instance = new PreferenceStore();

    /**
     * Volatile so that run, called from any thread, sees a client set by attach; while it is null,
     * tasks run inline on the caller's thread.
     */
    private volatile ApptimizeClient client;

    private PreferenceStore() {
    }

    static PreferenceStore getInstance() {
        return instance;
    }

    static void attach(ApptimizeClient client) {
        instance.client = client;
    }

    /** loads the preferences file ahead of use */
    void initialize(Context context) {
        StrictMode.ThreadPolicy oldThreadPolicy = StrictMode.allowThreadDiskReads();
        try {
            // getAll blocks until the file is loaded, so the disk read happens here under the
            // relaxed policy rather than at first use.
            getPreferences(context).getAll();
        } finally {
            StrictMode.setThreadPolicy(oldThreadPolicy);
        }
    }

    SharedPreferences getPreferences(Context context) {
        // Always resolves through the application context, so the same file is used whichever
        // Context a caller passes.
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    String getString(final Context context, final String key, final String defValue) {
        // Carries the result out of the anonymous task; it starts at defValue, which is what is
        // returned if the task has not set it by the time value.get() runs.
        final AtomicReference<String> value = new AtomicReference<String>(defValue);
        run(new BaseRunnable() {
            @Override
            public void run() {
                StrictMode.ThreadPolicy oldThreadPolicy = StrictMode.allowThreadDiskReads();
                try {
                    value.set(getPreferences(context).getString(key, defValue));
                } finally {
                    StrictMode.setThreadPolicy(oldThreadPolicy);
                }
            }
        });
        return value.get();
    }

    void putString(Context context, final String key, final String value) {
        edit(context, new PreferencesWriter() {
            @Override
            public void apply(SharedPreferences sharedPreferences, SharedPreferences.Editor editor) {
                editor.putString(key, value);
            }
        });
    }

    /** applies the writer's changes and commits them */
    void edit(Context context, PreferencesWriter writer) {
        run(new PreferencesEditTask(this, context, writer));
    }

    private void run(BaseRunnable task) {
        // Reads the volatile field once, so the null check and the dispatch use the same client
        // even if attach runs concurrently.
        ApptimizeClient attached = client;
        if (attached == null) {
            task.run();
        } else {
            attached.getDispatcher().runLocked(task);
        }
    }
}
