package com.apptimize;

import java.util.Iterator;

class ActivityTrackerFlushTask extends Settings2 {
    final ActivityTrackerStartTask this$1;

    ActivityTrackerFlushTask(ActivityTrackerStartTask activityTrackerStartTask) {
        super();
        this.this$1 = activityTrackerStartTask;
    }

    @Override // java.lang.Runnable
    public void run() {
        boolean debugEnabled = ActivityTracker.debugEnabled;
        Iterator it = this.this$1.tracker.getAllStates().iterator();
        while (it.hasNext()) {
            ((TrackedState) it.next()).refresh(this.this$1.tracker.clock);
            if (debugEnabled) {
                return;
            }
        }
    }
}
