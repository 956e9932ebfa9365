/*
 * Method hook that, when invoked on a View tracked by the Flags owner, hands a ViewCallback
 * carrying its ViewInfo to the owner's executor. Receivers that are not Views are logged as
 * warnings, and untracked views are logged at debug level.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

class ViewHandler extends MethodHook {

    /**
     * Index 0 is the prefix for the untracked-view debug message, and index 1 is the format for
     * the non-View warning.
     */
    private static final String messages[];
    static {
        int i = 0;
        String values[] = new String[2];
        values[i++] = "".intern();
        values[i++] = "".intern();
        messages = values;
    }

    ViewHandler(final Flags owner) {
        this.owner = owner;
    }

    @Override
    public void onInvoke(final Method method, final Object viewObject, final Object[] args) {
        if (!(viewObject instanceof View)) {
            Log.warn(Flags.TAG, String.format(ViewHandler.messages[1], viewObject));
            return;
        }
        final View view = (View) viewObject;

        final ViewInfo info = owner.findInfo(view);
        if (info == null) {
            Log.debug(Flags.TAG, ViewHandler.messages[0] + view);
            return;
        }

        // The callback goes through execute, whereas ViewGroupHandler uses post on the same
        // executor field.
        owner.executor.execute(new ViewCallback(this, info));
    }

    final Flags owner;

}
