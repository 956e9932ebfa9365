/*
 * At construction, hooks Dialog.show and two PopupWindow show methods, with the popup ones sharing
 * one handler; the handlers are built with this owner.
 */
package com.apptimize;

import android.app.Dialog;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hooks the showing of dialogs and popup windows and tells its listeners about them.
 */
class PopupOwner {
    static final String TAG = PopupOwner.class.getSimpleName();

    /**
     * Copy-on-write, so iterating the list while setListener replaces its contents sees a
     * consistent snapshot.
     */
    final List<WindowShownListener> listeners = new CopyOnWriteArrayList<WindowShownListener>();
    PopupOwner(UiExecutor executor, ApptimizeClient client) {
        // Lookups run in order, so a missing method stops the remaining hooks; the failure is
        // reported, not thrown.
        try {
            DebugFlags.addCheckedHookIfAbsent(Dialog.class.getMethod("show"), new DialogHandler(this));
            PopupHandler popupHandler = new PopupHandler(this);
            DebugFlags.addCheckedHookIfAbsent(PopupWindow.class.getMethod("showAtLocation", View.class, int.class, int.class, int.class), popupHandler);
            DebugFlags.addCheckedHookIfAbsent(PopupWindow.class.getMethod("showAsDropDown", View.class, int.class, int.class, int.class), popupHandler);
        } catch (NoSuchMethodException e) {
            client.getErrorReporter().report(DiagnosticType.CLASS_NOT_FOUND, e);
        }
    }

    void setListener(WindowShownListener listener) {
        // Clearing first keeps at most one listener.
        listeners.clear();
        listeners.add(listener);
    }
}
