/*
 * Subclasses override onActivityResumed to run their work once the given activity is in the
 * foreground.
 */
package com.apptimize;

import android.app.Activity;

/**
 * A task run with the activity in the foreground (see {@link UiExecutor#enqueue}); does nothing by default.
 */
abstract class ActivityLifecycleAdapter {
    public void onActivityResumed(Activity activity) {
    }
}
