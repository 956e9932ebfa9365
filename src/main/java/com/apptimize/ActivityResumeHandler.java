/*
 * Reacts to each activity resume by refreshing experiments with that activity's listeners and
 * attaching layout listeners to its root view.
 */
package com.apptimize;

import android.app.Activity;

/* package */
class ActivityResumeHandler extends ActivityLifecycleAdapter {

  final ActivityTracker tracker;

  ActivityResumeHandler(ActivityTracker tracker) {
    this.tracker = tracker;
  }

  /**
   * Tracked activities get reflection hooks turned off and their own state object for the layout
   * listeners; other activities turn hooks back on and attach with no state.
   */
  @Override public void onActivityResumed(Activity activity) {
    if (tracker.shouldTrack(activity)) {
      DebugFlags.disableReflectionHooks();
      tracker.experimentManager.update(tracker.getActivityListeners(activity));
      tracker.attachLayoutListeners(tracker.getOrCreateActivityState(activity), ViewUtils.getActivityRootView(activity));
      if (!ActivityTracker.debugEnabled) {
        return;
      }
    }
    DebugFlags.enableReflectionHooks();
    tracker.experimentManager.update(tracker.getActivityListeners(activity));
    tracker.attachLayoutListeners(null, ViewUtils.getActivityRootView(activity));
  }

}
