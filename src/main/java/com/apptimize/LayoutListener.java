/*
 * Asks the tracker's editor facade to update on every global layout pass of the observed view
 * tree.
 */
package com.apptimize;

import android.view.ViewTreeObserver;

class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ActivityTracker owner;

    LayoutListener(ActivityTracker owner) {
        this.owner = owner;
    }

    public void onGlobalLayout() {
        this.owner.editorFacade.update();
    }
}
