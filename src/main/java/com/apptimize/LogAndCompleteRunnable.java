package com.apptimize;

class LogAndCompleteRunnable extends AppConfig {

    private static final String logText = "".intern();

    final StateManager owner;
    final AppConfig completionCallback;

    LogAndCompleteRunnable(StateManager owner, AppConfig completionCallback) {
        this.owner = owner;
        this.completionCallback = completionCallback;
    }

    @Override
    public void run() {
        Log.info(StateManager.logTag, logText);
        completionCallback.run();
    }
}
