package com.apptimize;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONObject;

class ScreenshotTask extends Settings2 {
    final Bitmap val$shotBitmap;
    final JSONArray val$viewHierarchy;
    final ExperimentFailureHandler this$0;

    ScreenshotTask(ExperimentFailureHandler experimentFailureHandler, Bitmap bitmap, JSONArray jSONArray) {
        super();
        this.this$0 = experimentFailureHandler;
        this.val$shotBitmap = bitmap;
        this.val$viewHierarchy = jSONArray;
    }

    @Override // java.lang.Runnable
    public void run() {
        try {
            int next = this.this$0.sequenceNumber + 1;
            JSONObject message = ExperimentFailureHandler.access$1000(this.this$0, this.val$shotBitmap, this.this$0.config, next, this.val$viewHierarchy);
            if (message == null) {
                return;
            }
            ExperimentFailureHandler.access$500(this.this$0, message);
            this.this$0.sequenceNumber = next;
        } catch (FailureException e) {
            this.this$0.scheduler.schedule(200L);
        }
    }
}
