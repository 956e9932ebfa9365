/*
 * Drives a StateMachine from listener callbacks while holding the machine's lock. On a state
 * change it moves WAITING to RUNNING and runs onRunning, or it runs onFinishing when the state is
 * FINISHING. A tick asks the scheduler for a delay of 5.
 */
package com.apptimize;

class StateCallback implements StateListener
{
	 final StateMachine stateMachine;

    StateCallback(final StateMachine machine) {
        super();
        this.stateMachine = machine;
    }

    @Override
    public void onStateChanged() {
        // Holding the machine's lock keeps the state check and the transition atomic against other
        // code that synchronizes on the same machine.
        synchronized (this.stateMachine) {
            if (this.stateMachine.state == LifecycleState.WAITING) {
                this.stateMachine.state = LifecycleState.RUNNING;
                this.stateMachine.onRunning();
                if (SyncManager.bailOutFlag == 0) {
                    return;
                }
            }
            if (this.stateMachine.state == LifecycleState.FINISHING) {
                this.stateMachine.onFinishing();
                return;
            }
        }
    }

    @Override
    public void onTick() {
        this.stateMachine.scheduler.requestDelay(5L);
    }
}
