package com.apptimize;

class RunAllStepsRunnable extends Settings2 {

    final EventTracker owner;

    RunAllStepsRunnable(EventTracker owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        boolean wasEnabled = EventTracker.enabled;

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

        if (BaseJsonPayload.debug) {
            EventTracker.enabled = !wasEnabled;
        }
    }
}
