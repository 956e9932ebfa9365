package com.apptimize;

import org.json.JSONObject;

public interface EventSink {
    void start();
    void report(final JSONObject record);
    void stop();
}
