/*
 * Carries the options and the reason for the setup wait. When run, it runs a
 * WaitForMetadataRunnable at once on the calling thread, stamped with the current device uptime.
 */
package com.apptimize;

/**
 * Waits at setup for the first experiment metadata, as long as the options allow.
 */
final class WaitForMetadataTask extends BaseRunnable {
    final ApptimizeOptions options;
    final Throwable reason;

    WaitForMetadataTask(ApptimizeOptions options, Throwable reason) {
        this.options = options;
        this.reason = reason;
    }

    @Override
    public void run() {
        new WaitForMetadataRunnable(this, Apptimize.client.getClock().deviceUptime()).run();
    }
}
