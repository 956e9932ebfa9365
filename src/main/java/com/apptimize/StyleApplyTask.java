/*
 * Runs after a StyleRefreshTask and compares the version that task captured with the clock's
 * current one. Only when they match does it update the clock with the task's styles and refresh
 * every tracked state.
 */
package com.apptimize;

/**
 * Applies previewed config sets to all tracked views, unless a newer update came in meanwhile.
 */
class StyleApplyTask extends BaseRunnable {
    final StyleRefreshTask styleRefreshTask;

    StyleApplyTask(StyleRefreshTask styleRefreshTask) {
        this.styleRefreshTask = styleRefreshTask;
    }

    @Override
    public void run() {
        ActivityTracker tracker = this.styleRefreshTask.activityTracker;
        // A mismatch means another update moved the clock in the meantime, so these older styles
        // are dropped without being applied.
        if (!this.styleRefreshTask.styleVersion.equals(tracker.clock.current())) {
            return;
        }
        tracker.clock.update(this.styleRefreshTask.styles);
        for (TrackedState state : tracker.getAllStates()) {
            state.refresh(tracker.clock);
        }
    }
}
