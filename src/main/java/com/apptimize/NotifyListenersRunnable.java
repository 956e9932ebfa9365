/*
 * Calls execute on each task of the manager reached through the parent DispatchTasksRunnable, in
 * iterator order.
 */
package com.apptimize;

import java.util.Iterator;

class NotifyListenersRunnable extends BaseRunnable {

    final DispatchTasksRunnable parent;

    NotifyListenersRunnable(DispatchTasksRunnable dispatchTasksRunnable) {
        this.parent = dispatchTasksRunnable;
    }

    @Override
    public void run() {
        boolean debug = BaseJsonPayload.debug;
        Iterator tasks = parent.manager.tasks.iterator();
        while(tasks.hasNext()) {
            Task task = (Task) tasks.next();
            task.execute();
            // With BaseJsonPayload.debug set, only the first task runs.
            if (debug) {
                break;
            }
        }
    }
}
