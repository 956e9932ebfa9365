/*
 * Receives response data and accepts ActivityViewObserver listeners.
 */
package com.apptimize;

public interface ResultHandler {
    void onResponse(ResultData response);

    void addListener(ActivityViewObserver listener);
}
