package com.apptimize;

class LogAndCompleteRunnable extends Settings2 {

    private static final String logText = "".intern();

    final StateManager owner;
    final Settings2 completionCallback;

    LogAndCompleteRunnable(StateManager owner, Settings2 completionCallback) {
        this.owner = owner;
        this.completionCallback = completionCallback;
    }

    @Override
    public void run() {
        Log.info(StateManager.logTag, logText);
        completionCallback.run();
    }
}
