/*
 * Relays the lifecycle callbacks of a hosted object to the shared ActivityTracker. Creation and
 * pause need no work. A bound view, a bound activity and a stop each become one tracker call,
 * keyed by the hosted object.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

/**
 * Tracks hosted objects (fragments): their activity decides whether they are tracked, their view
 * becomes a tracked root at its page position, and their targets are released when they stop.
 */
class ResultListener implements ActivityViewObserver {
    final ActivityTracker tracker;

    ResultListener(ActivityTracker tracker, ActivityTrackerAccess access) {
        this.tracker = tracker;
    }

    @Override
    public void onCreated(Object context) {
    }

    @Override
    public void onViewBound(Object context, View view) {
        // The view id comes from the dispatcher's hook manager and is looked up by the hosted
        // object itself, not by the view.
        tracker.scheduleObjectView(context, view, tracker.eventDispatcher.getHookManager().getViewId(context));
    }

    @Override
    public void onActivityBound(Object context, Activity activity) {
        tracker.markPending(context, activity);
    }

    @Override
    public void onStopped(Object context) {
        tracker.flushObjectEvents(context);
    }

    @Override
    public void onPaused(Object context) {
    }
}
