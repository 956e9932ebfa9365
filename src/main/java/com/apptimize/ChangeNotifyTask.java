/*
 * Runs the state manager's change listeners, reached through the NotifyScheduleTask that created
 * this task, by calling execute on them in the collection's iteration order.
 */
package com.apptimize;

import java.util.Iterator;

class ChangeNotifyTask
extends BaseRunnable {
    final NotifyScheduleTask notifyScheduleTask;

    ChangeNotifyTask(NotifyScheduleTask notifyScheduleTask) {
        this.notifyScheduleTask = notifyScheduleTask;
    }

    @Override
    public void run() {
        boolean stop = BaseJsonPayload.flag;
        Iterator iterator = this.notifyScheduleTask.stateManager.changeListeners.iterator();
        do {
            // An empty listener collection returns immediately.
            if (!iterator.hasNext()) return;
            Task changeListener = (Task)iterator.next();
            changeListener.execute();
        } while (!stop);
    }
}
