package com.apptimize;

import org.json.JSONObject;

/**
 * The tracker's side of the live-editor link: editor messages are handled on the main thread.
 */
class PayloadListener implements MessageDispatcher {
    final ActivityTracker this$0;

    PayloadListener(ActivityTracker tracker, ActivityTrackerAccess access) {
        this.this$0 = tracker;
    }

    @Override
    public void refresh() {
        this$0.onPause();
    }

    @Override
    public void handleCommand(JSONObject message) {
        this$0.executor.post(new MessageTask(this, message));
    }

    @Override
    public void handleChange(JSONObject message) {
        this$0.executor.post(new MessageTask(this, message));
    }

    @Override
    public void handleEdit(JSONObject message) {
        this$0.executor.post(new MessageTask(this, message));
    }

    @Override
    public void handleLayout(JSONObject message) {
        this$0.flush();
    }

    @Override
    public void handlePreview(JSONObject message) {
        this$0.executor.post(new MessageTask(this, message));
    }

    @Override
    public void handleReload(JSONObject message) {
        this$0.onPause();
    }

    @Override
    public void shutdown() {
        this$0.onPause();
    }
}
