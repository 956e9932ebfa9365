package com.apptimize;

import android.app.Activity;

import java.util.Collections;

class ActivityLifecycleListener implements ActivityCallbacks {
    final ExperimentManager2 manager;

    ActivityLifecycleListener(ExperimentManager2 manager) {
        this.manager = manager;
    }

    @Override
    public void onForeground() {
        if (manager.isShutdown) {
            return;
        }
        manager.eventQueue.suspend();
        manager.uploader.flush();

        manager.updateScreenSizeDiff(-1);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (manager.isShutdown) {
            return;
        }

        manager.eventQueue.resume();
        if (!manager.productionMode || AppUtils.isExplicitlyEnabled(activity)) {
            manager.refresh(Collections.<String, Object>emptyMap(),
                      Collections.<String, Object>emptyMap());
        }

        manager.updateScreenSizeDiff(1);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (manager.isShutdown) {
            return;
        }
        manager.eventQueue.resume();

        manager.updateScreenSizeDiff(1);
    }
}
