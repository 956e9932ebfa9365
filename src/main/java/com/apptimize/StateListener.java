/*
 * Two callbacks with no arguments, so a state change and a tick are reported separately.
 */
package com.apptimize;

/**
 * Listener of a lifecycle state machine: told when the observed state changes and on each tick.
 */
interface StateListener {
    void onStateChanged();

    void onTick();
}
