/*
 * Remembers each shown window root with its latest event in a weak map, queues the root with the
 * tracker on every show, and on detach forgets the root and releases its event.
 */
package com.apptimize;

import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Tracks shown dialogs and popups as items of the tracker, and releases an item when its root view
 * leaves the window.
 */
class PopupListener implements WindowShownListener, View.OnAttachStateChangeListener {
    final ActivityTracker activityTracker;
    private final Map<View, ViewEvent> shown = new WeakHashMap<View, ViewEvent>();

    PopupListener(ActivityTracker tracker, ActivityTrackerAccess access) {
        this.activityTracker = tracker;
    }

    @Override
    public void handle(ViewEvent event, View root) {
        if (root == null) {
            return;
        }
        // put returns null only for a root that is not yet tracked, so the attach listener is
        // added once per root however often it is shown.
        if (shown.put(root, event) == null) {
            root.addOnAttachStateChangeListener(this);
        }
        activityTracker.queueItemView(event, root);
    }

    @Override
    public void handle(ViewEvent event) {
        handle(event, ViewUtils.findRootView(event.getHost()));
    }

    @Override
    public void onViewAttachedToWindow(View view) {
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        // Removing the entry means that a later show registers the listener again.
        ViewEvent event = shown.remove(view);
        view.removeOnAttachStateChangeListener(this);
        if (event != null) {
            activityTracker.releaseItem(event);
        }
    }
}
