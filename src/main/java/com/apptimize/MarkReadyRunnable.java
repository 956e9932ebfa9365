/*
 * Calls ensureInitialized on a ResultsManager, then sets its hasBeenReady flag to true.
 */
package com.apptimize;

class MarkReadyRunnable extends BaseRunnable {

    final ResultsManager parent;

    MarkReadyRunnable(ResultsManager parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.ensureInitialized();
        parent.hasBeenReady = true;
    }
}
