package com.apptimize;

class NotifyScheduleTask
extends Settings2 {
    final StateManager this$0;

    NotifyScheduleTask(StateManager stateManager) {
        this.this$0 = stateManager;
    }

    @Override
    public void run() {
        TaskDispatcher.dispatch(StateManager.logTag, new ChangeNotifyTask(this));
    }
}
