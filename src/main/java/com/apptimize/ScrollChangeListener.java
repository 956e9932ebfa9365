/*
 * View-tree scroll listener that refreshes the tracker's editor facade on each scroll change.
 */
package com.apptimize;

import android.view.ViewTreeObserver;

class ScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener {

  final ActivityTracker tracker;
  ScrollChangeListener(ActivityTracker tracker) {
    this.tracker = tracker;
  }

  @Override
  public void onScrollChanged() {
    // Runs on every scroll event, so refresh is called as often as the view scrolls.
    tracker.editorFacade.refresh();
  }
}
