package com.apptimize;

import java.util.concurrent.CountDownLatch;

class LatchReleaseTask extends BaseRunnable {
    final CountDownLatch latch;
    final ExperimentManager experimentManager;

    LatchReleaseTask(ExperimentManager e, CountDownLatch l) {
        experimentManager = e;
        latch = l;
    }

    @Override
    public void run() {
        synchronized (experimentManager) {
            latch.countDown();
        }
    }
}
