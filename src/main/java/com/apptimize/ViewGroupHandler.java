package com.apptimize;

import android.view.ViewGroup;

import java.lang.reflect.Method;

class ViewGroupHandler extends MethodHook {

    private static final String warningFormat = "".intern();

    private ViewGroupHandler(final ViewTracker tracker) {
        viewTracker = tracker;
    }

    @Override
    public void onInvoke(final Method method, final Object thiz, final Object[] args) {
        if (!(thiz instanceof ViewGroup)) {
            Log.warn(ViewTracker.TAG, String.format(ViewGroupHandler.warningFormat, thiz));
            return;
        }

        final ViewGroup parent = (ViewGroup) thiz;

        final ViewInfo pinfo = viewTracker.infoLookup.findInfo(parent);
        if (pinfo == null) {
            return;
        }

        viewTracker.dispatcher.enqueue(new ViewTask(this, pinfo));
    }

    final ViewTracker viewTracker;

}
