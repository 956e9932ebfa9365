package com.apptimize;

/**
 * Waits at setup for the first experiment metadata, as long as the options allow.
 */
final class pn extends Settings2 {
    final ApptimizeOptions val$options;
    final Throwable val$reason;

    pn(ApptimizeOptions options, Throwable reason) {
        this.val$options = options;
        this.val$reason = reason;
    }

    @Override
    public void run() {
        new qv(this, Apptimize.q.getClock().deviceUptime()).run();
    }
}
