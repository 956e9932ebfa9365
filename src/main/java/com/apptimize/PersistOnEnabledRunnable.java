/*
 * Flushes the event queue only when the client's settings report it enabled; otherwise the run
 * returns without touching the queue.
 */
package com.apptimize;

final class PersistOnEnabledRunnable extends BaseRunnable {

    final EventQueue persister;
    final ApptimizeClient env;

    PersistOnEnabledRunnable(ApptimizeClient env, EventQueue persister) {
        this.env = env;
        this.persister = persister;
    }

    @Override
    public void run() {
        if (env.getSettings().isEnabled()) {
            persister.flush();
        }
    }
}
