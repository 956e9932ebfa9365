/*
 * Has two callbacks: one for a shown window that has a root view, and one for a window without it.
 */
package com.apptimize;

import android.view.View;

/**
 * Told that a dialog (with its root view) or a popup window was shown.
 */
interface WindowShownListener {
    void handle(ViewEvent event, View root);

    void handle(ViewEvent event);
}
