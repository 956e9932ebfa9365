/*
 * Listener that calls Apptimize.onFirstProcessed only the first time experiments finish
 * processing.
 */
package com.apptimize;

class ProcessedListener implements Apptimize.OnExperimentsProcessedListener {

    ProcessedListener(final ExperimentManager experimentProcessor) {
        this.experimentProcessor = experimentProcessor;
    }

    @Override
    public void onExperimentsProcessed() {
        // Only the first processing triggers the follow-up work.
        if (Apptimize.processedOnce.getAndSet(true)) {
            // getAndSet swaps in true atomically and returns the previous value. Later or
            // concurrent calls therefore see true and return here.
            return;
        }

        Apptimize.onFirstProcessed();
    }

    final ExperimentManager experimentProcessor;

}
