/*
 * Task whose run does nothing; it only keeps a reference to an ExperimentManager.
 */
package com.apptimize;

class NoOpRunnable extends BaseRunnable {

    final ExperimentManager manager;

    NoOpRunnable(final ExperimentManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        //no operation
    }
}
