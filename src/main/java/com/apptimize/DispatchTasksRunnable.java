/*
 * Dispatches a NotifyListenersRunnable under the ExperimentManager tag; that runnable reads this
 * object's manager to reach its tasks.
 */
package com.apptimize;

class DispatchTasksRunnable extends BaseRunnable {

    final ExperimentManager manager;

    DispatchTasksRunnable(final ExperimentManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        TaskDispatcher.dispatch(ExperimentManager.TAG, new NotifyListenersRunnable(this));
    }
}
