/*
 * Callback contract for test runs and for tracked events with extra fields.
 */
package com.apptimize;

import java.util.Map;

public interface EventListener {
    void onTestRun(long testId);

    void onEvent(String key, TrackingType type, Map<String, Object> additionalFields);
}
