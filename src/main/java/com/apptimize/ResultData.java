/*
 * Immutable record of one fragment lifecycle step. kind selects which ActivityViewObserver
 * callback dispatch calls, and the other fields are the arguments it passes. view is passed only
 * for VIEW_BOUND and activity only for ACTIVITY_BOUND.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

/**
 * One lifecycle step of a hosted object (a fragment), as a ResultHandler passes it to its observers.
 */
class ResultData {
    static final int CREATED = 0;
    static final int VIEW_BOUND = 1;
    static final int ACTIVITY_BOUND = 2;
    static final int STOPPED = 3;
    static final int PAUSED = 4;

    final int kind;
    final Object context;
    final View view;
    final Activity activity;

    ResultData(int kind, Object context, View view, Activity activity) {
        this.kind = kind;
        this.context = context;
        this.view = view;
        this.activity = activity;
    }

    void dispatch(ActivityViewObserver observer) {
        switch (kind) {
            case CREATED:
                observer.onCreated(context);
                break;
            case VIEW_BOUND:
                observer.onViewBound(context, view);
                break;
            case ACTIVITY_BOUND:
                observer.onActivityBound(context, activity);
                break;
            case STOPPED:
                observer.onStopped(context);
                break;
            // PAUSED and any kind outside 0 to 3 both end up in onPaused.
            default:
                observer.onPaused(context);
                break;
        }
    }
}
