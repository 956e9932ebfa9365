/*
 * Clears the tracked state for one fragment, then attaches layout listeners to its root view. The
 * listeners are bound to a view state when the activity filter is off or the fragment's
 * pendingObjects entry is true. Otherwise the view listeners are fetched and the listeners are
 * attached with a null state. All state read or written lives in the shared ActivityTracker.
 */
package com.apptimize;

import android.view.View;

class ActivityFragmentTask extends BaseRunnable {
    final Object fragment;
    final View root;
    final Integer pageAdapterPosition;
    final ActivityTracker activityTracker;

    ActivityFragmentTask(ActivityTracker activityTracker, Object fragment, View view, Integer pageAdapterPosition) {
        super();
        this.activityTracker = activityTracker;
        this.fragment = fragment;
        this.root = view;
        this.pageAdapterPosition = pageAdapterPosition;
    }

    @Override // java.lang.Runnable
    public void run() {
        // The reset comes first so the state lookups below start fresh for this fragment.
        this.activityTracker.objectStates.reset(this.fragment);
        Boolean rootFilter = this.activityTracker.pendingObjects.get(this.fragment);
        // When useActivityFilter is on, a missing or false entry for the fragment counts as
        // filtered out.
        if (!this.activityTracker.useActivityFilter || (rootFilter != null && rootFilter.booleanValue())) {
            this.activityTracker.attachLayoutListeners(this.activityTracker.getOrCreateViewState(this.fragment, this.root, this.pageAdapterPosition), this.root);
            if (!ActivityTracker.debugEnabled) {
                return;
            }
        }
        this.activityTracker.getViewListeners(this.fragment, this.pageAdapterPosition);
        this.activityTracker.attachLayoutListeners(null, this.root);
    }
}
