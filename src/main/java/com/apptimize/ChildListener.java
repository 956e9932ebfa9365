/*
 * Pauses the sync manager when the app goes to the background and unpauses it when any activity
 * resumes; pausing an activity alone changes nothing.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Keeps the live-editor link open only while the app is in the foreground.
 */
class ChildListener implements ActivityCallbacks {
    final SyncManager syncManager;

    ChildListener(SyncManager syncManager) {
        this.syncManager = syncManager;
    }

    @Override
    public void onAppBackgrounded() {
        syncManager.setPaused(true);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        syncManager.setPaused(false);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }
}
