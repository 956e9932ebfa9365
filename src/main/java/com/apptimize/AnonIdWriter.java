/*
 * Used as a PreferencesWriter. apply reads the key, and only when it is absent generates a random
 * UUID string and puts it in the editor. In both cases it publishes the id through anonId for the
 * caller to read.
 */
package com.apptimize;

import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads the anonymous user id under its key, and makes and stores one when there is none.
 */
class AnonIdWriter implements PreferencesWriter {
    final AtomicReference<String> anonId;
    final String key;

    AnonIdWriter(AtomicReference<String> anonId, String key) {
        this.anonId = anonId;
        this.key = key;
    }

    @Override
    public void apply(SharedPreferences sharedPreferences, SharedPreferences.Editor editor) {
        String id = sharedPreferences.getString(key, null);
        // An existing id is kept, so repeated runs return the same value and never overwrite it.
        if (id == null) {
            id = UUID.randomUUID().toString();
            editor.putString(key, id);
        }
        anonId.set(id);
    }
}
