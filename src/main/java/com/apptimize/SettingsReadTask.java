/*
 * When run, stores the client's settings into the caller's AtomicReference, so the caller can read
 * the result once the task has finished.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class SettingsReadTask extends BaseRunnable {
    final AtomicReference returnValue;

    SettingsReadTask(AtomicReference returnValue) {
        this.returnValue = returnValue;
    }

    @Override
    public void run() {
        this.returnValue.set(Apptimize.client.getSettings());
    }
}
