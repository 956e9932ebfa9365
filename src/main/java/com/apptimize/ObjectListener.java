package com.apptimize;

class ObjectListener implements IntegerListener {
   final ActivityTracker tracker;

   private ObjectListener(ActivityTracker tracker) {
      this.tracker = tracker;
   }

   @Override
   public void onValue(Object o, int i) {
      TrackedState state = this.tracker.objectStates.getState(o);
      if (null != state) {
         this.tracker.executor.post(new FragmentHandlerTask(this, o, i, state));
         this.tracker.editorFacade.refresh();
      }
   }

   ObjectListener(ActivityTracker tracker, ActivityTrackerAccess access) {
      this(tracker);
   }
}
