/*
 * Delivers one unenrollment event by writing a debug log line, then calling the listener's
 * onUnenrolledInTest with the stored test info and the reason given at construction.
 */
package com.apptimize;

class UnenrolledInTestRunnable extends BaseRunnable {

    private static final String unenrolledLogText = "".intern();

    final ExperimentManager manager;
    final Apptimize.OnTestEnrollmentChangedListener listener;
    final ApptimizeTestInfo testInfo;
    final Apptimize.UnenrollmentReason reason;

    UnenrolledInTestRunnable(final ExperimentManager manager,
                             final Apptimize.OnTestEnrollmentChangedListener listener,
                             final ApptimizeTestInfo testInfo,
                             final Apptimize.UnenrollmentReason reason) {
        this.manager = manager;
        this.listener = listener;
        this.testInfo = testInfo;
        this.reason = reason;
    }

    @Override
    public void run() {
        // Logged before the callback, so the line appears even if the listener throws.
        DebugLog.log(unenrolledLogText);
        listener.onUnenrolledInTest(testInfo, reason);
    }
}
