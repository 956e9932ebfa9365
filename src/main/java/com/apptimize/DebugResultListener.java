/*
 * Observes hosted objects and tells the activity tracker to drop a hosted object's targets when it
 * is paused; all other lifecycle callbacks do nothing.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

/**
 * With live hooks: drops the targets of a hosted object when it is paused.
 */
class DebugResultListener implements ActivityViewObserver {
    final ActivityTracker tracker;

    DebugResultListener(ActivityTracker tracker, ActivityTrackerAccess access) {
        this.tracker = tracker;
    }

    @Override
    public void onCreated(Object context) {
    }

    @Override
    public void onViewBound(Object context, View view) {
    }

    @Override
    public void onActivityBound(Object context, Activity activity) {
    }

    @Override
    public void onStopped(Object context) {
    }

    @Override
    public void onPaused(Object context) {
        tracker.onObjectRemoved(context);
    }
}
