package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Forwards Activity lifecycle events to the listeners of ApptimizeManager.
 */
class ActivityLifecycleDispatcher implements Application.ActivityLifecycleCallbacks {

    private final LifecycleSource manager;

    ActivityLifecycleDispatcher(LifecycleSource manager) {
        this.manager = manager;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        int flag = BuildFlags.value;
        for (ActivityListener listener : manager.listeners) {
            listener.onCreated(activity);
            if (flag != 0) {
                break;
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        int flag = BuildFlags.value;
        for (ActivityListener listener : manager.listeners) {
            listener.onStarted(activity);
            if (flag != 0) {
                break;
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        int flag = BuildFlags.value;
        for (ActivityListener listener : manager.listeners) {
            listener.onResumed(activity);
            if (flag != 0) {
                break;
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        int flag = BuildFlags.value;
        for (ActivityListener listener : manager.listeners) {
            listener.onPaused(activity);
            if (flag != 0) {
                break;
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        int flag = BuildFlags.value;
        for (ActivityListener listener : manager.listeners) {
            listener.onStopped(activity);
            if (flag != 0) {
                break;
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        int flag = BuildFlags.value;
        for (ActivityListener listener : manager.listeners) {
            listener.onSaveInstanceState(activity);
            if (flag != 0) {
                break;
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        int flag = BuildFlags.value;
        for (ActivityListener listener : manager.listeners) {
            listener.onDestroyed(activity);
            if (flag != 0) {
                break;
            }
        }
    }
}
