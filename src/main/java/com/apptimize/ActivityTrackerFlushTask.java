/*
 * Posted by ActivityTrackerStartTask, this walks the states the tracker reports and refreshes them
 * against the tracker's clock, which the start task updated just before posting.
 */
package com.apptimize;

import java.util.Iterator;

class ActivityTrackerFlushTask extends BaseRunnable {
    final ActivityTrackerStartTask activityTrackerStartTask;

    ActivityTrackerFlushTask(ActivityTrackerStartTask activityTrackerStartTask) {
        super();
        this.activityTrackerStartTask = activityTrackerStartTask;
    }

    @Override // java.lang.Runnable
    public void run() {
        boolean debugEnabled = ActivityTracker.debugEnabled;
        Iterator it = this.activityTrackerStartTask.tracker.getAllStates().iterator();
        while (it.hasNext()) {
            ((TrackedState) it.next()).refresh(this.activityTrackerStartTask.tracker.clock);
            if (debugEnabled) {
                return;
            }
        }
    }
}
