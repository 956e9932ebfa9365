/*
 * Starts in WAITING and keeps the ScheduledRunner it is given. Subclasses supply what happens on
 * entering RUNNING and FINISHING.
 */
package com.apptimize;

/**
 * A lifecycle driven by a StateCallback: WAITING until the observed state first changes, then RUNNING;
 * FINISHING once a subclass asks to finish. Each tick of the callback requests a step of the scheduler.
 */
abstract class StateMachine {
    LifecycleState state = LifecycleState.WAITING;
    final ScheduledRunner scheduler;

    StateMachine(ScheduledRunner scheduler) {
        this.scheduler = scheduler;
    }

    abstract void onRunning();

    abstract void onFinishing();
}
