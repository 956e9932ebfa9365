package com.apptimize;

class NoOpTask
extends Settings2 {
    final ScheduledRunner this$0;

    NoOpTask(ScheduledRunner runner) {
        this.this$0 = runner;
    }

    @Override
    public void run() {
    }
}
