package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

import org.json.JSONArray;

class ActivityResultTask extends Settings2 {
    final Activity val$activity;
    final Bitmap val$shotBitmap;
    final JSONArray val$viewHierarchy;
    final ExperimentFailureHandler this$0;

    ActivityResultTask(ExperimentFailureHandler experimentFailureHandler, Activity activity, Bitmap bitmap, JSONArray jSONArray) {
        super();
        this.this$0 = experimentFailureHandler;
        this.val$activity = activity;
        this.val$shotBitmap = bitmap;
        this.val$viewHierarchy = jSONArray;
    }

    @Override // java.lang.Runnable
    public void run() {
        ExperimentFailureHandler.handleScreenshot(this.this$0, this.val$activity, this.val$shotBitmap, this.val$viewHierarchy, false);
    }
}
