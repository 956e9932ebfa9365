/*
 * Turns app lifecycle callbacks into ExperimentManager work. A resume drains the event queue, may
 * refresh experiments and adds one to the pending count. A pause or a backgrounding suspends the
 * queue and subtracts one, and backgrounding also flushes the uploader. Each callback returns at
 * once when the manager is shut down.
 */
package com.apptimize;

import android.app.Activity;

import java.util.Collections;

class ActivityLifecycleListener implements ActivityCallbacks {
    final ExperimentManager manager;

    ActivityLifecycleListener(ExperimentManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAppBackgrounded() {
        if (manager.isShutdown) {
            return;
        }
        manager.eventQueue.suspend();
        manager.uploader.flush();

        manager.incrementPendingCount(-1);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (manager.isShutdown) {
            return;
        }

        manager.eventQueue.drain();
        // Outside production mode the refresh always runs. In production mode it runs only when
        // AppUtils reports the activity as explicitly enabled, and it is passed two empty maps.
        if (!manager.productionMode || AppUtils.isExplicitlyEnabled(activity)) {
            manager.refreshExperiments(Collections.<String, Object>emptyMap(),
                      Collections.<String, Object>emptyMap());
        }

        manager.incrementPendingCount(1);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (manager.isShutdown) {
            return;
        }
        manager.eventQueue.suspend();

        manager.incrementPendingCount(-1);
    }
}
