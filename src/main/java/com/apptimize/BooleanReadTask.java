/*
 * Reads one boolean preference into the shared AtomicReference, with disk reads allowed for the
 * duration. The read goes through the owning PreferenceStore's preferences for the app context,
 * and defValue is used when the key is absent.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class BooleanReadTask extends BaseRunnable {
    final AtomicReference value;
    final Context appContext;
    final String key;
    final boolean defValue;
    final PreferenceStore preferenceStore;

    BooleanReadTask(PreferenceStore owner, AtomicReference value, Context appContext, String key, boolean defValue) {
        this.preferenceStore = owner;
        this.value = value;
        this.appContext = appContext;
        this.key = key;
        this.defValue = defValue;
    }

    @Override
    public void run() {
        // StrictMode's thread policy is loosened only for this read and restored in finally, so an
        // exception in the read still puts back the caller's policy.
        StrictMode.ThreadPolicy oldThreadPolicy = StrictMode.allowThreadDiskReads();
        try {
            this.value.set(this.preferenceStore.getPreferences(this.appContext).getBoolean(this.key, this.defValue));
        } finally {
            StrictMode.setThreadPolicy(oldThreadPolicy);
        }
    }
}
