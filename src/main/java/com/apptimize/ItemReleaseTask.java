/*
 * When called through onActivityResumed, it clears the tracker's item state for the stored
 * ViewEvent, whichever activity is passed in.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Forgets the state and targets of a dismissed dialog or popup (after the tasks queued before it).
 */
class ItemReleaseTask extends ActivityLifecycleAdapter {
    final ActivityTracker tracker;
    final ViewEvent item;

    ItemReleaseTask(ActivityTracker tracker, ViewEvent item) {
        this.tracker = tracker;
        this.item = item;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        tracker.itemStates.reset(item);
    }
}
