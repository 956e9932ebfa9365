/*
 * Defers ExperimentFailureHandler.handleScreenshot for one activity and its captured bitmap,
 * passing null and true as the last two arguments, so the handling can run later on another
 * thread.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

class ScreenshotTask
extends BaseRunnable {
    final Activity activity;
    final Bitmap shotBitmap;
    final ExperimentFailureHandler experimentFailureHandler;

    ScreenshotTask(ExperimentFailureHandler handler, Activity activity, Bitmap bitmap) {
        this.experimentFailureHandler = handler;
        this.activity = activity;
        this.shotBitmap = bitmap;
    }

    @Override
    public void run() {
        ExperimentFailureHandler.handleScreenshot(this.experimentFailureHandler, this.activity, this.shotBitmap, null, true);
    }
}
