/*
 * Routes editor messages to the activity tracker: command, change, edit and preview are queued as
 * MessageTasks on the tracker's executor, layout flushes the tracker on the calling thread, and
 * refresh, reload and shutdown all pause it.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * The tracker's side of the live-editor link: editor messages are handled on the main thread.
 */
class PayloadListener implements MessageDispatcher {
    final ActivityTracker activityTracker;

    PayloadListener(ActivityTracker tracker, ActivityTrackerAccess access) {
        this.activityTracker = tracker;
    }

    @Override
    public void refresh() {
        activityTracker.onPause();
    }

    @Override
    public void handleCommand(JSONObject message) {
        // Posting returns at once; the task holds this listener and the message and runs later on
        // the executor's thread.
        activityTracker.executor.post(new MessageTask(this, message));
    }

    @Override
    public void handleChange(JSONObject message) {
        activityTracker.executor.post(new MessageTask(this, message));
    }

    @Override
    public void handleEdit(JSONObject message) {
        activityTracker.executor.post(new MessageTask(this, message));
    }

    @Override
    public void handleLayout(JSONObject message) {
        activityTracker.flush();
    }

    @Override
    public void handlePreview(JSONObject message) {
        activityTracker.executor.post(new MessageTask(this, message));
    }

    @Override
    public void handleReload(JSONObject message) {
        activityTracker.onPause();
    }

    @Override
    public void shutdown() {
        activityTracker.onPause();
    }
}
