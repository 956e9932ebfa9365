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
        Iterator it = this.this$1.tracker.getRootNodes().iterator();
        while (it.hasNext()) {
            ((RootNode) it.next()).apply(this.this$1.tracker.updater);
            if (debugEnabled) {
                return;
            }
        }
    }
}
