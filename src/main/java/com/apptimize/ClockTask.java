package com.apptimize;

class ClockTask
extends Settings2 {
    final Clock val$apptimizeClock;
    final Settings2 val$runnable;
    final TimedRunner this$0;

    ClockTask(TimedRunner timedRunner, Clock clock, Settings2 runnable) {
        this.this$0 = timedRunner;
        this.val$apptimizeClock = clock;
        this.val$runnable = runnable;
    }

    @Override
    public void run() {
        TimedRunner timedRunner = this.this$0;
        synchronized (timedRunner) {
            timedRunner.lastRunTime = this.val$apptimizeClock.currentTime();
        }
        this.val$runnable.run();
    }
}
