/*
 * Runs the owner's startup steps in a fixed order, from initSession through finish.
 */
package com.apptimize;

class RunAllStepsRunnable extends BaseRunnable {

    final StartupSteps owner;

    RunAllStepsRunnable(StartupSteps owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        boolean wasEnabled = StartupSteps.enabled;

        owner.initSession();
        owner.loadConfig();
        owner.clearCache();
        owner.reset();
        owner.refresh();
        owner.syncState();
        owner.checkPending();
        owner.flushQueue();
        owner.notifyReady();
        owner.finish();

        // In debug mode the static enabled flag is set to the opposite of the value it had before
        // the steps ran.
        if (BaseJsonPayload.debug) {
            StartupSteps.enabled = !wasEnabled;
        }
    }
}
