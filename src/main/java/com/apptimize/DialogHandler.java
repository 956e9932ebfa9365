/*
 * Method hook that runs when a Dialog is shown. It finds the dialog's root view and sends a
 * ViewEvent, together with that root, to the PopupOwner's window-shown listeners. Receivers that
 * are not a Dialog are logged as a warning and skipped.
 */
package com.apptimize;

import android.app.Dialog;
import android.view.View;

import java.lang.reflect.Method;

class DialogHandler extends MethodHook {

    private static final String warningFormat = "".intern();

    DialogHandler(final PopupOwner popupOwner) {
        this.popupOwner = popupOwner;
    }

    @Override
    public void onInvoke(final Method method, final Object dialog, final Object[] args) {
        if (!(dialog instanceof Dialog)) {
            Log.warn(PopupOwner.TAG, String.format(DialogHandler.warningFormat, dialog));
            return;
        }

        // The root view is looked up once and the same view goes with every listener call.
        final View root = ViewUtils.findRootView(dialog);
        for (final WindowShownListener listener : popupOwner.listeners) {
            listener.handle(new ViewEvent(dialog, null), root);
            // When Flags.singlePass is set, only the first listener is notified.
            if (Flags.singlePass) {
                break;
            }
        }
    }

    final PopupOwner popupOwner;

}
