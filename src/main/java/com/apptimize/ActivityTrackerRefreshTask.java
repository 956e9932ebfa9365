/*
 * Wraps ActivityTracker.flushAndRefresh so it can run later on whatever executor this is posted
 * to.
 */
package com.apptimize;

class ActivityTrackerRefreshTask extends BaseRunnable {
    final ActivityTracker tracker;

    ActivityTrackerRefreshTask(ActivityTracker activityTracker) {
        super();
        this.tracker = activityTracker;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.tracker.flushAndRefresh();
    }
}
