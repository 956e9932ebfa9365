/*
 * Watches the app while it is in the foreground by running at most one WatchdogThread per
 * instance, and builds thread dumps. The constructor and the activity callbacks start the thread,
 * and backgrounding stops it. The AtomicReference field is the shared state that keeps starts and
 * stops from racing. captureThreadDump is static: it collects every thread's stack, splits threads
 * into relevant and background groups, and packs both text dumps and their counts into an
 * ExperimentTag.
 */
package com.apptimize;

import android.app.Activity;
import android.os.Looper;

import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/* package */ class ANRWatchdog implements ActivityCallbacks {

    /**
     * Strings for the log messages, the watchdog thread's name and the separator between stack
     * frames, filled by the static block before any instance or dump can use them.
     */
    private static final String[] ARRAY;
    static {
        String[] array = new String[5];
        array[0] = decode("");
        array[1] = decode("");
        array[2] = decode("");
        array[3] = decode("");
        array[4] = decode("");
        ARRAY = array;
    }

    // Decodes a string kept XOR-masked with a five-step key.
    private static String decode(String encoded) {
        // Each char is XORed with a key chosen by its position mod 5, so the key pattern repeats
        // every five chars; e.g. index 7 gives 7 % 5 = 2 and key 41. XOR with the same key
        // restores the input, so this one routine both masks and unmasks.
        char[] chars = encoded.toCharArray();
        int index = 0;
        // a string of at most one char is run through the key once
        boolean first = chars.length == 1;
        while (first || index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 85;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
            first = false;
        }
        // Interning makes equal decoded strings share one instance from the string pool.
        return new String(chars).intern();
    }

    /**
     * Frames whose class name equals this one mark a thread as running the watchdog's code in
     * formatStackTrace.
     */
    private static final String watchdogClassName = WatchdogThread.class.getName();

    static final String TAG = ANRWatchdog.class.getSimpleName();
    /**
     * Holds the running watchdog thread or null. Only a compare-and-set from null stores a thread
     * and only getAndSet(null) removes one, so at most one thread is stored at a time and each
     * stored thread is handed to exactly one stop call.
     */
    private AtomicReference<WatchdogThread> watchdogThread = new AtomicReference<WatchdogThread>(null);

    /* package */ static ApptimizeClient client;

    // Order in which threads appear in a dump.
    private static Comparator<Thread> threadComparator = new ThreadComparator();

    /**
     * Overwrites the static client with this instance's client, so the most recently built
     * watchdog's client is the one used. With no lifecycle source the watchdog is started at once;
     * otherwise it registers for callbacks and starts only if the app is currently in the
     * foreground, leaving later starts to onActivityResumed.
     */
    public ANRWatchdog(final ApptimizeClient client, final LifecycleSource lifecycleSource) {
        Log.debug(TAG, ARRAY[0]);
        ANRWatchdog.client = client;
        if (lifecycleSource == null) {
            startWatchdog();
            if (!Apptimize.flowFlag) {
                return;
            }
        }
        lifecycleSource.addListener(this);
        if (!lifecycleSource.isInBackground()) {
            startWatchdog();
        }
    }

    /**
     * Backgrounding stops the thread, but pausing a single activity does not (onActivityPaused is
     * empty), so moving between activities keeps the same thread alive.
     */
    @Override
    public void onAppBackgrounded() {
        stopWatchdog();
    }

    /**
     * Called on every resume; while a thread is stored, a repeat call only allocates a thread that
     * is never started.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        startWatchdog();
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    private void startWatchdog() {
        WatchdogThread watchdogThread = new WatchdogThread(this, 5000, null);
        // The new thread is built before the compare-and-set. If another thread is already stored,
        // the new one is dropped unstarted, and only the winner is named and started.
        if (this.watchdogThread.compareAndSet(null, watchdogThread)) {
            Log.debug(TAG, ARRAY[3]);
            watchdogThread.setName(ARRAY[2]);
            watchdogThread.start();
        }
    }

    private void stopWatchdog() {
        // Clearing the slot first lets the next startWatchdog begin a fresh thread even while this
        // one is still winding down.
        WatchdogThread thread = watchdogThread.getAndSet(null);
        if (thread != null) {
            Log.debug(TAG, ARRAY[1]);
            thread.cancel();

            // Interrupting after cancel wakes the thread from any blocking sleep, wait or join.
            thread.interrupt();
        }
    }

    /**
     * relevantShallowThreadIds names threads to treat as relevant even when their stack has no
     * watchdog frame; an empty set leaves only threads running watchdog code in the relevant
     * group.
     */
    static ExperimentTag captureThreadDump(Set<Long> relevantShallowThreadIds) {
        Thread uiThread;
        // With no main looper there is no UI thread to add to the dump or to mark as the main
        // thread.
        if (Looper.getMainLooper() != null)
            uiThread = Looper.getMainLooper().getThread();
        else
            uiThread = null;

        final Map<Thread,StackTraceElement[]> threadTraceElements = Thread.getAllStackTraces();
        //Make sure the UI thread is in the dump
        if (uiThread != null && !threadTraceElements.containsKey(uiThread)) {
            // The UI thread's stack is read separately here, so it may be captured a moment later
            // than the others.
            threadTraceElements.put(uiThread,uiThread.getStackTrace());
        }


        // TreeMaps ordered by threadComparator fix the order in which threads appear in each dump;
        // threads the comparator ranks as equal would share a single entry.
        Map<Thread,String> relevantThreads = new TreeMap<Thread,String>(threadComparator),
                backgroundOrExtraneousThreads = new TreeMap<Thread,String>(threadComparator);

        // Reused out-parameter: formatStackTrace resets it for every thread before scanning, so
        // one thread's result never carries over to the next.
        AtomicBoolean isRunningOurCode = new AtomicBoolean();

        // Fill the thread map Thread-->Stacktrace
        Thread mainThread = uiThread;
        for (Map.Entry<Thread,StackTraceElement[]> thread : threadTraceElements.entrySet()) {
            // Skip threads with no trace elements.
            if (thread.getValue() != null && thread.getValue().length > 0) {
                String trace = formatStackTrace(thread.getValue(), isRunningOurCode);
                // A thread is relevant if the caller listed its id or its stack has a watchdog
                // frame; all others go to the background group. E.g. ids {1}, with thread 1 idle
                // and thread 9 inside WatchdogThread, puts both threads in the relevant group.
                if (relevantShallowThreadIds.contains(thread.getKey().getId()) || isRunningOurCode.get()) {
                    relevantThreads.put(thread.getKey(), trace);
                    if (Apptimize.flowFlag){
                        backgroundOrExtraneousThreads.put(thread.getKey(),trace);
                    }
                }else{
                    backgroundOrExtraneousThreads.put(thread.getKey(), trace);
                }
            }
            if (Apptimize.flowFlag) {
                break;
            }
        }
        // Each dump is paired with the size of its map, which is the number of threads in that
        // group.
        return new ExperimentTag(formatThreadDumps(relevantThreads,mainThread),relevantThreads.size(),formatThreadDumps(backgroundOrExtraneousThreads,mainThread),backgroundOrExtraneousThreads.size());
    }

    /**
     * Renders each thread as a name and state header followed by its stack text, in the
     * comparator's order. The main thread is matched by reference and gets an extra append before
     * its header. Entries with empty stack text are left out.
     */
    private static String formatThreadDumps(Map<Thread,String> map, Thread mainThread) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Thread,String> threadDump : map.entrySet()){
            if (threadDump.getValue()!=null && threadDump.getValue().length()>0){
                if (threadDump.getKey()==mainThread){
                    sb.append("");
                }
                sb.append(describeThread(threadDump.getKey()));
                sb.append("");
                sb.append(threadDump.getValue());
                sb.append("");
            }
            if (Apptimize.flowFlag) {
                break;
            }
        }
        return sb.toString();
    }

    /**
     * Name and Thread.State joined by a space, e.g. main RUNNABLE.
     */
    private static String describeThread(Thread thread) {
        return thread.getName() + " " + thread.getState();
    }

    /**
     * Joins the trace into one string and records in {@code isRunningOurCode}
     * whether the watchdog thread's own class appears in it.
     */
    private static String formatStackTrace(StackTraceElement[] stackElements, AtomicBoolean isRunningOurCode) {
        isRunningOurCode.set(false);
        if (stackElements != null && stackElements.length != 0) {
            StringBuilder sb = new StringBuilder();
            for (StackTraceElement element : stackElements) {
                // The separator goes only between frames, so a one-frame stack has none.
                if (sb.length() > 0) {
                    sb.append(ARRAY[4]);
                }
                // Class names are compared exactly, so frames from nested or anonymous classes of
                // WatchdogThread, whose names carry a $ suffix, do not count.
                if (element.getClassName().equals(watchdogClassName)) {
                    isRunningOurCode.set(true);
                }
                sb.append(element.toString());
                if (Apptimize.flowFlag) {
                    break;
                }
            }
            return sb.toString();
        } else {
            // Null or empty input leaves the flag false; captureThreadDump already skips such
            // threads before calling.
            return "";
        }
    }

}
