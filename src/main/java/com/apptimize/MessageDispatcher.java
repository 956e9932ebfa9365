/*
 * Each editor message kind has its own method that takes the parsed message, while refresh and
 * shutdown carry no message.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * Handles the live-editor messages that act on the app's views (see {@link SyncManager#handleMessage}).
 */
interface MessageDispatcher {
    void refresh();

    void handleCommand(JSONObject message);

    void handleChange(JSONObject message);

    void handleEdit(JSONObject message);

    void handleLayout(JSONObject message);

    void handlePreview(JSONObject message);

    void handleReload(JSONObject message);

    /** The editor link closed. */
    void shutdown();
}
