package com.apptimize;

import android.view.View;

/**
 * Told that a dialog (with its root view) or a popup window was shown.
 */
interface EventListener2 {
    void handle(ViewEvent event, View root);

    void handle(ViewEvent event);
}
