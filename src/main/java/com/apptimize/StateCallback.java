package com.apptimize;

class StateCallback implements StateListener
{
	 final StateMachine this$0;

    StateCallback(final StateMachine machine) {
        super();
        this.this$0 = machine;
    }

    @Override
    public void onStateChanged() {
        synchronized (this.this$0) {
            if (this.this$0.state == LifecycleState.WAITING) {
                this.this$0.state = LifecycleState.RUNNING;
                this.this$0.onRunning();
                if (SyncManager.bailOutFlag == 0) {
                    return;
                }
            }
            if (this.this$0.state == LifecycleState.FINISHING) {
                this.this$0.onFinishing();
                return;
            }
        }
    }

    @Override
    public void onTick() {
        this.this$0.scheduler.requestDelay(5L);
    }
}
