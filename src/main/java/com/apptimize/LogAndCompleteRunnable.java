/*
 * Writes one info line under the StateManager tag, then runs the given completion callback on the
 * same thread, so the log line always comes before completion.
 */
package com.apptimize;

class LogAndCompleteRunnable extends BaseRunnable {

    private static final String logText = "".intern();

    final StateManager owner;
    final BaseRunnable completionCallback;

    LogAndCompleteRunnable(StateManager owner, BaseRunnable completionCallback) {
        this.owner = owner;
        this.completionCallback = completionCallback;
    }

    @Override
    public void run() {
        Log.info(StateManager.logTag, logText);
        completionCallback.run();
    }
}
