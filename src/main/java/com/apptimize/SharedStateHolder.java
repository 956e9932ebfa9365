/*
 * Pairs a BaseRunnable with a volatile started flag that all threads see.
 */
package com.apptimize;

class SharedStateHolder {

    public BaseRunnable instance;
    public volatile boolean isStarted = false;

    SharedStateHolder(BaseRunnable value) {
        instance = value;
    }
}
