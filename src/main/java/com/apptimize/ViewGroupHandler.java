/*
 * Method hook that, when invoked on a ViewGroup the Flags tracker knows, posts a ViewGroupTask
 * with the group's ViewInfo to the tracker's executor. Receivers that are not ViewGroups are
 * logged as a warning and skipped.
 */
package com.apptimize;

import android.view.ViewGroup;

import java.lang.reflect.Method;

class ViewGroupHandler extends MethodHook {

    private static final String warningFormat = "".intern();

    ViewGroupHandler(final Flags tracker) {
        viewTracker = tracker;
    }

    @Override
    public void onInvoke(final Method method, final Object thiz, final Object[] args) {
        if (!(thiz instanceof ViewGroup)) {
            Log.warn(Flags.TAG, String.format(ViewGroupHandler.warningFormat, thiz));
            return;
        }

        final ViewGroup parent = (ViewGroup) thiz;

        final ViewInfo pinfo = viewTracker.findInfo(parent);
        // Groups that have no tracked info are ignored without any log message.
        if (pinfo == null) {
            return;
        }

        viewTracker.executor.post(new ViewGroupTask(this, pinfo));
    }

    final Flags viewTracker;

}
