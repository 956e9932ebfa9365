/*
 * Callback interface for open, close and incoming JSON message events.
 */
package com.apptimize;

import org.json.JSONObject;

public interface EventSink {
    void onClose();
    void onMessage(final JSONObject message);
    void onOpen();
}
