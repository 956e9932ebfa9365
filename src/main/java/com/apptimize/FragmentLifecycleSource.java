/*
 * Turns platform fragment lifecycle callbacks into ResultData events and fans them out to
 * registered observers. As Application activity callbacks, it registers itself with the
 * FragmentManager of each created activity and unregisters when that activity is destroyed. Each
 * forwarded fragment callback wraps the event kind, fragment, view and activity in a ResultData
 * and passes it to onResponse, which lets the data dispatch itself to each listener in turn. Only
 * attach, create, view creation, pause and stop are forwarded.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The ResultHandler of the platform fragments: registered with the Application, it follows the
 * fragments of every created activity and passes their lifecycle to the observers.
 */
class FragmentLifecycleSource extends FragmentManager.FragmentLifecycleCallbacks
        implements ResultHandler, Application.ActivityLifecycleCallbacks {
    /**
     * Copy-on-write, so an observer can be added while onResponse is iterating; each pass walks a
     * snapshot of the list.
     */
    private final List<ActivityViewObserver> listeners = new CopyOnWriteArrayList<ActivityViewObserver>();

    @Override
    public void addListener(ActivityViewObserver listener) {
        listeners.add(listener);
    }

    @Override
    public void onResponse(ResultData response) {
        for (ActivityViewObserver listener : listeners) {
            response.dispatch(listener);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The true flag also delivers callbacks for child fragments nested inside this activity's
        // fragments.
        activity.getFragmentManager().registerFragmentLifecycleCallbacks(this, true);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Pairs with onActivityCreated, so the destroyed activity's manager no longer holds this
        // callback.
        activity.getFragmentManager().unregisterFragmentLifecycleCallbacks(this);
    }

    @Override
    public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
        // Only the attach event carries the activity, and only the view-created event carries the
        // view; the other events pass null for both.
        onResponse(new ResultData(ResultData.ACTIVITY_BOUND, f, null, f.getActivity()));
    }

    @Override
    public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
        onResponse(new ResultData(ResultData.CREATED, f, null, null));
    }

    @Override
    public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
        onResponse(new ResultData(ResultData.VIEW_BOUND, f, v, null));
    }

    @Override
    public void onFragmentPaused(FragmentManager fm, Fragment f) {
        onResponse(new ResultData(ResultData.PAUSED, f, null, null));
    }

    @Override
    public void onFragmentStopped(FragmentManager fm, Fragment f) {
        onResponse(new ResultData(ResultData.STOPPED, f, null, null));
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
