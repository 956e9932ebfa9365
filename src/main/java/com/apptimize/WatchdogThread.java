/*
 * Detects a stalled main thread. Each round posts a runnable that sets a flag, sleeps one
 * interval, then checks the flag. An unanswered ping produces one ANR report through the client's
 * error reporter. The reported flag holds back more reports until a ping is answered. cancel is
 * only seen between rounds or after the sleep, so stopping can take up to one interval.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Pings the main thread every interval; when a ping is not answered within the interval, reports a thread
 * dump once (until the main thread answers again).
 */
class WatchdogThread extends Thread {
    static final String CODE = "ANR";

    final ANRWatchdog watchdog;
    final long intervalMillis;
    final Set<Long> relevantThreadIds;
    private volatile boolean cancelled;

    WatchdogThread(ANRWatchdog watchdog, long intervalMillis, Set<Long> relevantThreadIds) {
        this.watchdog = watchdog;
        this.intervalMillis = intervalMillis;
        // A null set is treated as no relevant threads.
        this.relevantThreadIds = relevantThreadIds != null ? relevantThreadIds : Collections.<Long>emptySet();
        // Daemon, so a running watchdog never keeps the process from exiting.
        setDaemon(true);
    }

    void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Local to this loop: set on the first unanswered round and cleared by any answered one.
        boolean reported = false;
        while (!cancelled) {
            // A new flag each round keeps a late answer to an older ping from counting for this
            // one.
            final AtomicBoolean answered = new AtomicBoolean(false);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    answered.set(true);
                }
            });
            try {
                Thread.sleep(intervalMillis);
            } catch (InterruptedException e) {
                return;
            }
            // Checked after the sleep so a cancel during the wait never produces a report.
            if (cancelled) {
                return;
            }
            if (answered.get()) {
                reported = false;
                continue;
            }
            // Example with a 300 ms interval and a 1000 ms block: several rounds go unanswered but
            // only the first reports; once a ping is answered, reported resets and the next block
            // reports again.
            if (!reported) {
                reported = true;
                report(ANRWatchdog.captureThreadDump(relevantThreadIds));
            }
        }
    }

    private void report(ExperimentTag dump) {
        Log.warn(ANRWatchdog.TAG, "Main thread blocked for " + intervalMillis + " ms");
        ApptimizeClient client = ANRWatchdog.client;
        // With no static client, only the warning is logged.
        if (client != null) {
            // The report text is the dump's relevant threads followed by all the others.
            client.getErrorReporter().report(DiagnosticType.ANR, new CrashReportParams(this, CODE, dump.relevantThreads + dump.otherThreads));
        }
    }
}
