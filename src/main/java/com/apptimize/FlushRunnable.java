/*
 * Calls ensureInitialized on a ResultsManager, then flushes it.
 */
package com.apptimize;

class FlushRunnable extends BaseRunnable {

    final ResultsManager parent;

    FlushRunnable (final ResultsManager parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.ensureInitialized();
        parent.flush();
    }
}
