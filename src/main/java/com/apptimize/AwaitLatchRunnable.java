/*
 * Initializes a ResultsManager, then waits at most one second on the given latch.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class AwaitLatchRunnable extends BaseRunnable {

    final ResultsManager parent;
    final CountDownLatch latch;

    AwaitLatchRunnable(final ResultsManager parent, final CountDownLatch latch) {
        this.parent = parent;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            parent.ensureInitialized();
            latch.await(1, TimeUnit.SECONDS);
            // Clears the shared awaitLatch only if it still holds this latch, so a newer latch is
            // kept; this runs even when the wait times out.
            parent.awaitLatch.compareAndSet(latch, null);
        } catch (InterruptedException exception) {
            // Restores the interrupt flag so code further up the thread can see it.
            Thread.currentThread().interrupt();
        }
    }
}
