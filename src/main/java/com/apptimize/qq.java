package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class qq extends Settings2 {
    final AtomicReference val$value;
    final Context val$appContext;
    final String val$key;
    final boolean val$defValue;
    final PreferenceStore this$0;

    qq(PreferenceStore owner, AtomicReference value, Context appContext, String key, boolean defValue) {
        this.this$0 = owner;
        this.val$value = value;
        this.val$appContext = appContext;
        this.val$key = key;
        this.val$defValue = defValue;
    }

    @Override
    public void run() {
        StrictMode.ThreadPolicy oldThreadPolicy = StrictMode.allowThreadDiskReads();
        try {
            this.val$value.set(this.this$0.getPreferences(this.val$appContext).getBoolean(this.val$key, this.val$defValue));
        } finally {
            StrictMode.setThreadPolicy(oldThreadPolicy);
        }
    }
}
