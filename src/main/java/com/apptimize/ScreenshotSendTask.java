/*
 * Builds one screenshot message from a bitmap and a view hierarchy and sends it through the
 * ExperimentFailureHandler. The handler's sequence number advances only after a successful send.
 */
package com.apptimize;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONObject;

class ScreenshotSendTask extends BaseRunnable {
    final Bitmap shotBitmap;
    final JSONArray viewHierarchy;
    final ExperimentFailureHandler experimentFailureHandler;

    ScreenshotSendTask(ExperimentFailureHandler experimentFailureHandler, Bitmap bitmap, JSONArray viewHierarchy) {
        super();
        this.experimentFailureHandler = experimentFailureHandler;
        this.shotBitmap = bitmap;
        this.viewHierarchy = viewHierarchy;
    }

    @Override // java.lang.Runnable
    public void run() {
        try {
            // The next number is stored only after send returns, so a null message or a
            // FailureException leaves the sequence unchanged. For example, at 4 the message
            // carries 5, and 5 is kept only if the send succeeds.
            int next = this.experimentFailureHandler.sequenceNumber + 1;
            JSONObject message = this.experimentFailureHandler.buildScreenshotMessage(this.shotBitmap, this.experimentFailureHandler.config, next, this.viewHierarchy);
            if (message == null) {
                return;
            }
            this.experimentFailureHandler.send(message);
            this.experimentFailureHandler.sequenceNumber = next;
        } catch (FailureException e) {
            // On failure the handler's scheduler is asked for a delay of 200, and the sequence
            // number is not advanced.
            this.experimentFailureHandler.scheduler.requestDelay(200L);
        }
    }
}
