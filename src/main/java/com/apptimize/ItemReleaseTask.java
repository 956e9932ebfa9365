package com.apptimize;

/**
 * Forgets the state and targets of a dismissed dialog or popup.
 */
class ItemReleaseTask extends Settings2 {
    final ActivityTracker tracker;
    final ViewEvent item;

    ItemReleaseTask(ActivityTracker tracker, ViewEvent item) {
        this.tracker = tracker;
        this.item = item;
    }

    @Override
    public void run() {
        tracker.itemStates.reset(item);
    }
}
