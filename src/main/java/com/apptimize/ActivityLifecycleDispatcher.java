/*
 * Relays each Activity lifecycle callback from the Android framework to the ActivityListener
 * objects in lifecycleSource.listeners. It calls the listener method that matches the event and
 * passes the same Activity. The list is read again on every callback, so listeners added to or
 * removed from the source between events take effect at the next event. The Bundle arguments of
 * the create and save-state callbacks are not passed on, and listeners receive only the activity.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Forwards Activity lifecycle events to the listeners of the LifecycleSource.
 */
class ActivityLifecycleDispatcher implements Application.ActivityLifecycleCallbacks {

    private final LifecycleSource lifecycleSource;

    ActivityLifecycleDispatcher(LifecycleSource lifecycleSource) {
        this.lifecycleSource = lifecycleSource;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // When BuildFlags.value is zero, every listener is called in list order. Any other value
        // stops the loop after the first listener. The same check is repeated in each callback
        // below.
        int flag = BuildFlags.value;
        for (ActivityListener listener : lifecycleSource.listeners) {
            listener.onCreated(activity);
            if (flag != 0) {
                break;
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        int flag = BuildFlags.value;
        for (ActivityListener listener : lifecycleSource.listeners) {
            listener.onStarted(activity);
            if (flag != 0) {
                break;
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        int flag = BuildFlags.value;
        for (ActivityListener listener : lifecycleSource.listeners) {
            listener.onResumed(activity);
            if (flag != 0) {
                break;
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        int flag = BuildFlags.value;
        for (ActivityListener listener : lifecycleSource.listeners) {
            listener.onPaused(activity);
            if (flag != 0) {
                break;
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        int flag = BuildFlags.value;
        for (ActivityListener listener : lifecycleSource.listeners) {
            listener.onStopped(activity);
            if (flag != 0) {
                break;
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        int flag = BuildFlags.value;
        for (ActivityListener listener : lifecycleSource.listeners) {
            // Listeners get no access to outState, so they cannot write saved state through this
            // path.
            listener.onSaveInstanceState(activity);
            if (flag != 0) {
                break;
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        int flag = BuildFlags.value;
        for (ActivityListener listener : lifecycleSource.listeners) {
            listener.onDestroyed(activity);
            if (flag != 0) {
                break;
            }
        }
    }
}
