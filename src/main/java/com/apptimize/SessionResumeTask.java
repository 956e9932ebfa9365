/*
 * Marks the session as resumed through SessionManager.setResumed(true) when run.
 */
package com.apptimize;

class SessionResumeTask extends BaseRunnable {
    final ResponseHandlerRunnable responseHandler;

    SessionResumeTask(ResponseHandlerRunnable r) {
        responseHandler = r;
    }

    @Override
    public void run() {
        SessionManager.setResumed(true);
    }
}
