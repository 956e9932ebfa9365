/*
 * Counts a latch down while holding the experiment manager's monitor.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;

class LatchReleaseTask extends BaseRunnable {
    final CountDownLatch latch;
    final ExperimentManager experimentManager;

    LatchReleaseTask(ExperimentManager experimentManager, CountDownLatch latch) {
        this.experimentManager = experimentManager;
        this.latch = latch;
    }

    @Override
    public void run() {
        // Waits until no other thread holds the manager's lock before releasing.
        synchronized (experimentManager) {
            latch.countDown();
        }
    }
}
