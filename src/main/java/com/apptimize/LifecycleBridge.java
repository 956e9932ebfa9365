/*
 * Application activity callbacks that pass only resume, pause and stop on to the ActivityTracker,
 * with the activity unchanged. Create, start, save and destroy are received and do nothing.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The tracker's activity lifecycle shim: registered with the Application, it forwards resume, pause
 * and stop to the ActivityTracker.
 */
class LifecycleBridge implements Application.ActivityLifecycleCallbacks {
    /**
     * Visible to the package: Flags reaches the tracker's experiment manager through this field.
     */
    final ActivityTracker tracker;

    LifecycleBridge(ActivityTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        tracker.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        tracker.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        tracker.onActivityStopped(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
