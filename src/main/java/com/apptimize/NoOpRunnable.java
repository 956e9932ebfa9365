package com.apptimize;

class NoOpRunnable extends Settings2 {

    final ExperimentManager manager;

    NoOpRunnable(final ExperimentManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        //no operation
    }
}
