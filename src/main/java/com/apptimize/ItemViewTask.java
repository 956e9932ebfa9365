/*
 * On the resume callback, it first updates the experiment manager with the item listeners for this
 * activity and event. It then attaches layout listeners to the view, passing an item state only
 * when the tracker tracks that activity.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

/**
 * Starts tracking a shown dialog or popup under the activity in the foreground.
 */
class ItemViewTask extends ActivityLifecycleAdapter {
    final ActivityTracker tracker;
    final ViewEvent item;
    final View view;

    ItemViewTask(ActivityTracker tracker, ViewEvent item, View view) {
        this.tracker = tracker;
        this.item = item;
        this.view = view;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        tracker.experimentManager.update(tracker.getItemListeners(activity, item));
        // For an untracked activity the listeners are still attached, but with a null state.
        tracker.attachLayoutListeners(tracker.shouldTrack(activity) ? tracker.getOrCreateItemState(activity, item, view) : null, view);
    }
}
