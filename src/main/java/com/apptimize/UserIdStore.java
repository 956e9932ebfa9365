/*
 * Saves and reads the customer user id through the shared PreferenceStore under one fixed key.
 * load passes null as the fallback.
 */
package com.apptimize;

import android.content.Context;

/**
 * Keeps the customer user id the app set, across launches.
 */
final class UserIdStore {
    private static final String KEY = "customer_user_id";

    private UserIdStore() {
    }

    static void save(Context context, String userId) {
        PreferenceStore.getInstance().putString(context, KEY, userId);
    }

    static String load(Context context) {
        return PreferenceStore.getInstance().getString(context, KEY, null);
    }
}
