/*
 * Runs one preferences edit. It opens an editor on the store's file and lets the PreferencesWriter
 * stage changes with both the current preferences and the editor in hand. It then commits
 * synchronously with StrictMode disk writes permitted, restoring the old policy afterwards.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

class PreferencesEditTask extends BaseRunnable {
    final Context appContext;
    final PreferencesWriter modifier;
    final PreferenceStore preferenceStore;

    PreferencesEditTask(PreferenceStore owner, Context appContext, PreferencesWriter modifier) {
        this.preferenceStore = owner;
        this.appContext = appContext;
        this.modifier = modifier;
    }

    @Override
    public void run() {
        SharedPreferences preferences = this.preferenceStore.getPreferences(this.appContext);
        StrictMode.ThreadPolicy oldThreadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            SharedPreferences.Editor editor = preferences.edit();
            this.modifier.apply(preferences, editor);
            // commit writes to disk synchronously, which is why the disk-write policy is relaxed;
            // if the writer throws, nothing is committed.
            editor.commit();
        } finally {
            StrictMode.setThreadPolicy(oldThreadPolicy);
        }
    }
}
