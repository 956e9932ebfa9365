/*
 * Handles a value callback by looking up the tracker's tracked state for the item. Only when a
 * state exists does it post a FragmentHandlerTask to the tracker's executor and then refresh the
 * editor facade.
 */
package com.apptimize;

class ObjectListener implements IntegerListener {
   final ActivityTracker tracker;

   private ObjectListener(ActivityTracker tracker) {
      this.tracker = tracker;
   }

   @Override
   public void onValue(Object item, int position) {
      TrackedState state = this.tracker.objectStates.getState(item);
      if (null != state) {
         this.tracker.executor.post(new FragmentHandlerTask(this, item, position, state));
         this.tracker.editorFacade.refresh();
      }
   }

   ObjectListener(ActivityTracker tracker, ActivityTrackerAccess access) {
      this(tracker);
   }
}
