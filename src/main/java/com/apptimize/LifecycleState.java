/*
 * Three states, declared in the order WAITING, RUNNING, FINISHING.
 */
package com.apptimize;

/**
 * States of a state machine driven by a StateCallback.
 */
enum LifecycleState {
    WAITING,
    RUNNING,
    FINISHING
}
