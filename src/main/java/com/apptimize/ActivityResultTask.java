/*
 * Deferred call that passes a captured activity, its screenshot bitmap and its view-hierarchy JSON
 * to ExperimentFailureHandler.handleScreenshot with the last flag set to false.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

import org.json.JSONArray;

class ActivityResultTask extends BaseRunnable {
    final Activity activity;
    final Bitmap shotBitmap;
    final JSONArray viewHierarchy;
    final ExperimentFailureHandler experimentFailureHandler;

    ActivityResultTask(ExperimentFailureHandler experimentFailureHandler, Activity activity, Bitmap bitmap, JSONArray viewHierarchy) {
        super();
        this.experimentFailureHandler = experimentFailureHandler;
        this.activity = activity;
        this.shotBitmap = bitmap;
        this.viewHierarchy = viewHierarchy;
    }

    @Override // java.lang.Runnable
    public void run() {
        ExperimentFailureHandler.handleScreenshot(this.experimentFailureHandler, this.activity, this.shotBitmap, this.viewHierarchy, false);
    }
}
