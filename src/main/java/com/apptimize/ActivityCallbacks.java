/*
 * Implementors get the Activity itself on resume and pause, but no Activity for backgrounding,
 * which concerns the app as a whole.
 */
package com.apptimize;

import android.app.Activity;

/**
 * The app-level lifecycle events a LifecycleSource reports: every Activity stopped (the app went to the
 * background), and an Activity resumed or paused.
 */
interface ActivityCallbacks {
    void onAppBackgrounded();

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);
}
