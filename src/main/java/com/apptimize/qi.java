package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

class qi extends Settings2 {
    final Context val$appContext;
    final ic val$modifier;
    final a8 this$0;

    qi(a8 owner, Context appContext, ic modifier) {
        this.this$0 = owner;
        this.val$appContext = appContext;
        this.val$modifier = modifier;
    }

    @Override
    public void run() {
        SharedPreferences preferences = this.this$0.b(this.val$appContext);
        StrictMode.ThreadPolicy oldThreadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            SharedPreferences.Editor editor = preferences.edit();
            this.val$modifier.a(preferences, editor);
            editor.commit();
        } finally {
            StrictMode.setThreadPolicy(oldThreadPolicy);
        }
    }
}
