/*
 * Method hook that, when invoked on a PopupWindow, sends a ViewEvent for it to the PopupOwner's
 * window-shown listeners. Unlike the dialog hook, it passes no root view. Other receivers are
 * logged as a warning and ignored.
 */
package com.apptimize;

import android.widget.PopupWindow;

import java.lang.reflect.Method;

class PopupHandler extends MethodHook {

    private static final String warningFormat = "".intern();

    PopupHandler(final PopupOwner popupOwner) {
        this.popupOwner = popupOwner;
    }

    @Override
    public void onInvoke(final Method method, final Object popup, final Object[] args) {
        if (!(popup instanceof PopupWindow)) {
            Log.warn(PopupOwner.TAG, String.format(PopupHandler.warningFormat, popup));
            return;
        }

        for (final WindowShownListener listener : popupOwner.listeners) {
            listener.handle(new ViewEvent(popup, null));
            // When Flags.singlePass is set, only the first listener is notified.
            if (Flags.singlePass) {
                break;
            }
        }
    }

    final PopupOwner popupOwner;

}
