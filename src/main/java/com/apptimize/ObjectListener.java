package com.apptimize;

class ObjectListener implements IntegerListener {
   final ActivityTracker tracker;

   private ObjectListener(ActivityTracker tracker) {
      this.tracker = tracker;
   }

   @Override
   public void onValue(Object o, int i) {
      ObjectState state = this.tracker.objectStates.find(o);
      if (null != state) {
         this.tracker.executor.post(new ObjectStateTask(this, o, i, state));
         this.tracker.editorFacade.refresh();
      }
   }

   ObjectListener(ActivityTracker tracker, ActivityTrackerAccess access) {
      this(tracker);
   }
}
