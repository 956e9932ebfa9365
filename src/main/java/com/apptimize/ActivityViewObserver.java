package com.apptimize;

import android.app.Activity;
import android.view.View;

public interface ActivityViewObserver {
    /**
     * Invoked when the bound view is created.
     */
    public void onCreated(Object context);

    /**
     * Invoked when a view is bound.
     */
    public void onViewBound(Object context, View view);

    /**
     * Invoked when an activity is bound.
     */
    public void onActivityBound(Object context, Activity activity);

    /**
     * Invoked when a bound activity is stopped.
     */
    public void onStopped(Object context);

    /**
     * Invoked when a bound activity is paused.
     */
    public void onPaused(Object context);
}
