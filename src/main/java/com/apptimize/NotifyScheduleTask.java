/*
 * Schedules change notification by handing a ChangeNotifyTask to TaskDispatcher, so the listeners
 * run when the dispatcher runs it and not here.
 */
package com.apptimize;

class NotifyScheduleTask
extends BaseRunnable {
    final StateManager stateManager;

    NotifyScheduleTask(StateManager stateManager) {
        this.stateManager = stateManager;
    }

    @Override
    public void run() {
        TaskDispatcher.dispatch(StateManager.logTag, new ChangeNotifyTask(this));
    }
}
