package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

class qi extends Settings2 {
    final Context val$appContext;
    final PreferencesWriter val$modifier;
    final PreferenceStore this$0;

    qi(PreferenceStore owner, Context appContext, PreferencesWriter modifier) {
        this.this$0 = owner;
        this.val$appContext = appContext;
        this.val$modifier = modifier;
    }

    @Override
    public void run() {
        SharedPreferences preferences = this.this$0.getPreferences(this.val$appContext);
        StrictMode.ThreadPolicy oldThreadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            SharedPreferences.Editor editor = preferences.edit();
            this.val$modifier.apply(preferences, editor);
            editor.commit();
        } finally {
            StrictMode.setThreadPolicy(oldThreadPolicy);
        }
    }
}
