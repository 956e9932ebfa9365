/*
 * When settings are enabled, tries the owner's connection up to twice; if no try succeeds it logs
 * a warning and calls handleConnectionFailure, and then it calls completeConnection whether or not
 * a try succeeded.
 */
package com.apptimize;

class RetryConnectionRunnable extends BaseRunnable {

    private static final String retryLogText = "".intern();

    final SessionManager owner;
    final ApptimizeClient env;

    RetryConnectionRunnable(SessionManager owner, ApptimizeClient env) {
        this.owner = owner;
        this.env = env;
    }

    @Override
    public void run() {
        int level;
        level = BuildFlags.level;
        if (!env.getSettings().isEnabled()) return;

        boolean retrySuccess = false;
        // With BuildFlags.level zero the loop stops at the first success; otherwise it stops after
        // one attempt.
        for (int i = 0; i < 2; i++) {
            if (owner.attemptConnection()) {
                retrySuccess = true;
                if (level == 0) break;
            }
            if (level != 0) break;
        }

        if (!retrySuccess) {
            Log.warn(SessionManager.TAG, retryLogText);


            owner.handleConnectionFailure();
        }

        owner.completeConnection();
    }
}
