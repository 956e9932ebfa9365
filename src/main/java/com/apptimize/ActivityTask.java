package com.apptimize;

import android.app.Activity;

class ActivityTask
extends Settings2 {
    final Activity val$activity;
    final ExperimentFailureHandler this$0;

    ActivityTask(ExperimentFailureHandler handler, Activity activity) {
        this.this$0 = handler;
        this.val$activity = activity;
    }

    @Override
    public void run() {
        ExperimentFailureHandler.processActivity(this.this$0, this.val$activity);
    }
}
