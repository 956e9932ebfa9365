/*
 * Flushes one numbered batch of queued runnables from the ScheduledRunner's pending map and runs
 * them synchronously on the current thread.
 */
package com.apptimize;

import java.util.Iterator;
import java.util.List;

class BatchFlushTask
extends BaseRunnable {
    final int batchNumber;
    final ScheduledRunner scheduledRunner;

    BatchFlushTask(ScheduledRunner runner, int batchNumber) {
        this.scheduledRunner = runner;
        this.batchNumber = batchNumber;
    }

    @Override
    public void run() {
        int flag = BuildFlags.mode;
        // The entry is removed before anything runs, so a repeated run for the same batch number
        // finds null and does nothing unless a new batch was stored under it.
        List list = this.scheduledRunner.pendingBatches.remove(Integer.valueOf(this.batchNumber));
        if (list == null) return;
        Iterator iterator = list.iterator();
        do {
            if (!iterator.hasNext()) return;
            BaseRunnable task = (BaseRunnable)iterator.next();
            task.run();
        } while (flag == 0);
    }
}
