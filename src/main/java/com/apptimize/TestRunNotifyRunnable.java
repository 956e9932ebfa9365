/*
 * Tells a test-run listener that a test ran, passing the test info and turning the boolean
 * first-run flag into IsFirstTestRun YES or NO.
 */
package com.apptimize;

class TestRunNotifyRunnable extends BaseRunnable {

    final ExperimentManager manager;
    final Apptimize.OnTestRunListener listener;
    final ApptimizeTestInfo testInfo;
    final boolean firstRun;

    TestRunNotifyRunnable(final ExperimentManager manager, final Apptimize.OnTestRunListener listener,
                          final ApptimizeTestInfo testInfo, final boolean firstRun) {
        this.manager = manager;
        this.listener = listener;
        this.testInfo = testInfo;
        this.firstRun = firstRun;
    }

    @Override
    public void run() {
        // For example, firstRun true gives YES and false gives NO.
        listener.onTestRun(testInfo,
                firstRun ? Apptimize.IsFirstTestRun.YES : Apptimize.IsFirstTestRun.NO);
    }
}
