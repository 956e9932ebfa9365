package com.apptimize;

import android.app.Activity;

/* package */
class ActivityResumeHandler extends ActivityLifecycleAdapter {

  final ActivityTracker tracker;

  ActivityResumeHandler(ActivityTracker tracker) {
    this.tracker = tracker;
  }

  @Override public void onActivityResumed(Activity activity) {
    if (tracker.shouldTrack(activity)) {
      DebugFlags.disableReflectionHooks();
      tracker.store.update(tracker.getOrCreateActivityState(activity).getIdentifier());
      tracker.applyState(tracker.getOrCreateActivityState(activity), ViewUtils.getRootView2(activity));
      if (!ActivityTracker.guard) {
        return;
      }
    }
    DebugFlags.enableReflectionHooks();
    tracker.store.update(tracker.computeIdentifier(activity));
    tracker.applyState(null, ViewUtils.getRootView2(activity));
  }

}
