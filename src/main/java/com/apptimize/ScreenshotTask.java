package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

class ScreenshotTask
extends Settings2 {
    final Activity val$activity;
    final Bitmap val$shotBitmap;
    final ExperimentFailureHandler this$0;

    ScreenshotTask(ExperimentFailureHandler handler, Activity activity, Bitmap bitmap) {
        this.this$0 = handler;
        this.val$activity = activity;
        this.val$shotBitmap = bitmap;
    }

    @Override
    public void run() {
        ExperimentFailureHandler.handleScreenshot(this.this$0, this.val$activity, this.val$shotBitmap, null, true);
    }
}
