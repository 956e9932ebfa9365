/*
 * A runnable that defers ExperimentFailureHandler.processActivity for one activity, so the call
 * can be queued and run later on whichever thread executes it.
 */
package com.apptimize;

import android.app.Activity;

class ActivityTask
extends BaseRunnable {
    final Activity activity;
    final ExperimentFailureHandler experimentFailureHandler;

    ActivityTask(ExperimentFailureHandler handler, Activity activity) {
        this.experimentFailureHandler = handler;
        this.activity = activity;
    }

    @Override
    public void run() {
        ExperimentFailureHandler.processActivity(this.experimentFailureHandler, this.activity);
    }
}
