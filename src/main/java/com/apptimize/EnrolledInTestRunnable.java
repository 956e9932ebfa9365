/*
 * Delivers one test-enrollment event by writing a debug log line, then calling the listener's
 * onEnrolledInTest with the stored test info.
 */
package com.apptimize;

class EnrolledInTestRunnable extends BaseRunnable {

    private static final String enrolledLogText = "".intern();

    final ExperimentManager manager;
    final Apptimize.OnTestEnrollmentChangedListener listener;
    final ApptimizeTestInfo testInfo;

    EnrolledInTestRunnable(final ExperimentManager manager,
                           final Apptimize.OnTestEnrollmentChangedListener listener,
                           final ApptimizeTestInfo testInfo) {
        this.manager = manager;
        this.listener = listener;
        this.testInfo = testInfo;
    }

    @Override
    public void run() {
        // Logged before the callback, so the line appears even if the listener throws.
        DebugLog.log(enrolledLogText);
        listener.onEnrolledInTest(testInfo);
    }
}
