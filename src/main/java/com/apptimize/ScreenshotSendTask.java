package com.apptimize;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONObject;

class ScreenshotSendTask extends Settings2 {
    final Bitmap val$shotBitmap;
    final JSONArray val$viewHierarchy;
    final ExperimentFailureHandler this$0;

    ScreenshotSendTask(ExperimentFailureHandler experimentFailureHandler, Bitmap bitmap, JSONArray jSONArray) {
        super();
        this.this$0 = experimentFailureHandler;
        this.val$shotBitmap = bitmap;
        this.val$viewHierarchy = jSONArray;
    }

    @Override // java.lang.Runnable
    public void run() {
        try {
            int next = this.this$0.sequenceNumber + 1;
            JSONObject message = this.this$0.buildScreenshotMessage(this.val$shotBitmap, this.this$0.config, next, this.val$viewHierarchy);
            if (message == null) {
                return;
            }
            this.this$0.send(message);
            this.this$0.sequenceNumber = next;
        } catch (FailureException e) {
            this.this$0.scheduler.requestDelay(200L);
        }
    }
}
