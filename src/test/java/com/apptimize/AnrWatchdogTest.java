/*
 * Tests WatchdogThread under Robolectric in two ways. Through an activity lifecycle, resuming
 * starts a watchdog and stopping ends it. Directly, a watchdog with a 300 ms interval is started
 * by hand. Reports are counted by reading the event queue on the SDK worker thread. The main
 * thread is blocked by posting a sleeping task and idling the shadow looper. Pings are answered by
 * idling the looper repeatedly.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The ANR watchdog runs while the app is in the foreground and puts a thread dump of a blocked main thread into
 * the results queue. Robolectric's main looper runs only when the test idles it: a task that sleeps on it blocks it.
 */
@RunWith(RobolectricTestRunner.class)
public class AnrWatchdogTest {
    @Before
    public void setUp() {
        SdkTestSupport.setUp();
    }

    /** the ANR reports in the results queue, read on the SDK thread as the upload reads them */
    private static List<String> anrReports() throws Exception {
        // get blocks the test until the single worker thread has also run every task queued before
        // this one.
        final EventReporter reporter = Apptimize.engine.getExperimentManager().eventQueue;
        List<JSONObject> entries = Apptimize.client.getWorker().getExecutor().submit(new Callable<List<JSONObject>>() {
            @Override
            public List<JSONObject> call() {
                return reporter.loadPending();
            }
        }).get();
        List<String> reports = new ArrayList<String>();
        for (JSONObject entry : entries) {
            JSONArray items = entry.optJSONArray("items");
            // Entries without an items array are skipped by the null check in the loop condition.
            for (int i = 0; items != null && i < items.length(); i++) {
                if ("ANR".equals(items.getJSONObject(i).optString(EventHub.KIND))) {
                    reports.add(items.getJSONObject(i).optString(""));
                }
            }
        }
        return reports;
    }

    private static List<Thread> watchdogs() {
        List<Thread> found = new ArrayList<Thread>();
        // Finds watchdogs by scanning all live threads, since the test holds no reference to the
        // one the lifecycle started.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof WatchdogThread && thread.isAlive()) {
                found.add(thread);
            }
        }
        return found;
    }

    /** a lifecycle step; ExperimentManager's own lifecycle listener (run after the watchdog's) may throw */
    private static void step(Runnable step) {
        try {
            step.run();
        } catch (NullPointerException e) {
            // ExperimentManager's listener: its pending-count invoker is looked up by the hidden name ""
        }
    }

    private static void blockMainThread(final long millis) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(millis);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        // Idling runs the posted sleep on the main looper's thread, so while it runs, pings from
        // the watchdog wait unanswered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void answerFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Each idle runs any pings posted so far, so they are answered within about 10 ms.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void blockedMainThreadIsReportedWhileInForeground() throws Exception {
        // No watchdog may survive from an earlier test, or the counts below would include it.
        assertTrue(watchdogs().isEmpty());
        final ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create().start();
        step(new Runnable() {
            @Override
            public void run() {
                activity.resume();
            }
        });
        // Exactly one watchdog after resume: creating and starting the activity alone did not
        // start it.
        assertEquals(1, watchdogs().size());

        final List<String> reports = new ArrayList<String>();
        // The polling task runs on the main looper itself, so while it sleeps the main thread is
        // blocked and pings go unanswered. That produces the very report it waits for; it gives up
        // after 30 s.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    long end = System.currentTimeMillis() + 30000;
                    while (reports.isEmpty() && System.currentTimeMillis() < end) {
                        Thread.sleep(100);
                        reports.addAll(anrReports());
                    }
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one report, since reported stays set for the whole block.
        assertEquals(1, reports.size());
        // the watchdog's own thread is the relevant one; then the main thread, sorted before the others
        String dump = reports.get(0);
        // Position of the main thread's name followed by a space; the asserts order it after the
        // watchdog's own frame and before the Finalizer thread.
        int main = dump.indexOf(Looper.getMainLooper().getThread().getName() + " ");
        assertTrue(dump, dump.indexOf("WatchdogThread.run") < main);
        assertTrue(dump, main < dump.indexOf("Finalizer "));

        step(new Runnable() {
            @Override
            public void run() {
                activity.pause();
            }
        });
        step(new Runnable() {
            @Override
            public void run() {
                activity.stop();
            }
        });
        // Gives each remaining watchdog up to one second to leave its loop after stop.
        for (Thread thread : watchdogs()) {
            thread.join(1000);
        }
        assertTrue(watchdogs().isEmpty());
    }

    @Test
    public void reportsOncePerBlockAndNeverWhenAnswered() throws Exception {
        int before = anrReports().size();
        // Built by hand with a null watchdog and no relevant threads; reports still go through the
        // static ANRWatchdog.client.
        WatchdogThread watchdog = new WatchdogThread(null, 300, null);
        watchdog.start();
        try {
            // One second of steady answers covers about three 300 ms rounds, all answered, so no
            // report is added.
            answerFor(1000);
            assertEquals(before, anrReports().size());
            // A 1000 ms block spans more than three rounds; only the first unanswered one reports.
            blockMainThread(1000);
            // Answering afterwards lets a round succeed, which resets reported before the next
            // block.
            answerFor(700);
            assertEquals(before + 1, anrReports().size());
            // The second block reports again because the answered round cleared the flag; 900 ms
            // still covers a full round.
            blockMainThread(900);
            answerFor(100);
            assertEquals(before + 2, anrReports().size());
        } finally {
            // Cancelled and joined in finally so a failed assertion does not leave a watchdog
            // running into later tests.
            watchdog.cancel();
            watchdog.join(1000);
        }
    }
}
