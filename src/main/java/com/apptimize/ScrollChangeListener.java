package com.apptimize;

import android.view.ViewTreeObserver;

class ScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener {

  final ActivityTracker tracker;
  ScrollChangeListener(ActivityTracker context) {
    this.tracker = context;
  }

  @Override
  public void onScrollChanged() {
    tracker.editorFacade.refresh();
  }
}
