/*
 * Reads the primary clip on a worker thread that prepares a Looper first, and leaves the result in
 * a shared AtomicReference that the caller reads.
 */
package com.apptimize;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads the primary clip on a thread of its own with a Looper (the clipboard service needs one).
 */
class ClipboardReader extends Thread {
    private static final String TAG = ClipboardReader.class.getSimpleName();

    final Context context;
    final AtomicReference<ClipData> clip;

    ClipboardReader(Context context, AtomicReference<ClipData> clip) {
        this.context = context;
        this.clip = clip;
    }

    @Override
    public void run() {
        // Prepares the Looper before the clipboard service is looked up.
        Looper.prepare();
        try {
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager != null) {
                clip.set(clipboardManager.getPrimaryClip());
            }
        } catch (SecurityException e) {
            Log.warn(TAG, "Clipboard not readable", e);
        }
    }
}
