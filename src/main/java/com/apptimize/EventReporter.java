/*
 * Builds request payloads for events, metrics, timing records, heartbeats, snapshots, batches and
 * report lists, and stamps each with device time, uptime, a fixed reference time and the action
 * tracker's attributes. Each stamped payload goes with a HIGH or LOW priority to a ResultsManager
 * that acts as the state machine. The public lifecycle methods only forward to that state machine.
 * Storage goes through the shared EventQueue and Database: loadPending pushes the in-memory queue
 * to storage and then reads everything back, and pendingCount adds the stored and in-memory counts
 * under the queue's lock.
 */
package com.apptimize;

import android.os.StrictMode;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class EventReporter {
    /**
     * Reference time read once at construction; setTimeRange puts this same value on every request
     * this reporter sends.
     */
    final long lastUpdateTime;
    final Database database;
    final EventQueue eventQueue;
    final ApptimizeClient client;
    final OverrideSource overrideSource;
    final TaskExecutor executor;
    private final ActionTracker actionTracker;
    /**
     * Stays null if either declared-method lookup in the constructor throws, because the exception
     * is only logged.
     */
    MethodInvoker methodInvoker;
    private RequestListener stateMachine;

    /**
     * Decoded once at class load: entries 0 and 1 are the keys for the two invoker methods, and
     * entry 2 is the message logged when a lookup fails.
     */
    private static final String[] STRINGS = decode(new String[]{"", "", ""});
    static final String logTag = EventReporter.class.getSimpleName();
    public static boolean debugMode = false;

    public EventReporter(Database database, ActionTracker actionTracker, OverrideSource overrideSource, ApptimizeClient client,
                         EventQueue eventQueue, TaskExecutor executor) {
        this.database = database;
        this.actionTracker = actionTracker;
        this.overrideSource = overrideSource;
        this.client = client;
        this.eventQueue = eventQueue;
        this.executor = executor;

        lastUpdateTime = client.getClock().referenceTime();
        try {
            methodInvoker = new MethodInvokerBuilder(this)
                    .withMethod(STRINGS[0], EventReporter.class.getDeclaredMethod("", RequestBuilder.class, Priority.class))
                    .withMethod(STRINGS[1], EventReporter.class.getDeclaredMethod("", String.class))
                    .build(client.getDispatcher());
        } catch (NoSuchMethodException e) {
            Log.error(logTag, STRINGS[2], e);
        }

        // Built last, after every other field has been assigned.
        stateMachine = createState();
    }

    public void sendMessage(String userId) {
        stateMachine.onUserIdChanged(userId);
    }

    public void flush() {
        stateMachine.onStart();
    }

    public void suspend() {
        stateMachine.onFinish();
    }

    public void cancel() {
        stateMachine.cancel();
    }

    public void drain() {
        stateMachine.onComplete();
    }

    public void sendEvents(Set<TrackingType> keysToReport) {
        stateMachine.onWhitelistChanged(keysToReport);
    }

    protected void runTask(RequestBuilder<?, ?> request, Priority priority) {
        dispatch(request, priority);
    }

    /**
     * Events, timing records, snapshots, batches and timestamped record sets use HIGH priority;
     * metrics, heartbeats and report lists use LOW.
     */
    protected void addEvent(String key, TrackingType type, Map<String, Object> additionalDetails) {
        enqueue(ParamsPayload.create().setKey(key).setOwner(type).setParams(additionalDetails), Priority.HIGH);
    }

    protected void addMetric(String key, Map<String, Object> additionalDetails) {
        enqueue(EventPayload.newBuilder().setEventName(key).setProperties(additionalDetails), Priority.LOW);
    }

    protected void addRecord(TimingRecord record) {
        enqueue(TimestampedEvent.createFactory().setStart(record.getStart()).setEnd(record.getEnd()), Priority.HIGH);
    }

    protected void sendHeartbeat() {
        enqueue(SimplePayload.create(ConfigConstants.HEARTBEAT), Priority.LOW);
    }

    protected void sendSnapshot() {
        enqueue(SimplePayload.create(ConfigConstants.SNAPSHOT), Priority.HIGH);
    }

    protected void sendBatch(int batchLimit, Set<Long> segments, List<TimingRecord> timingRecords) {
        enqueue(EnrolledTestsJson.newBuilder().setLimit(batchLimit).setSegments(segments).setRecords(timingRecords), Priority.HIGH);
    }

    protected void sendWithTimestamp(Set<Long> segmentsToWatch, List<TimingRecord> records) {
        enqueue(ExperimentRecordsPayload.create().setIds(segmentsToWatch).setItems(records).setParams(actionTracker.getAll()), Priority.HIGH);
    }

    protected void sendReports(List<ValueMap> reports) {
        enqueue(ItemList.create().setItems(reports), Priority.LOW);
    }

    /**
     * Empty hook that a subclass can override.
     */
    protected void onReportsSent(List<ValueMap> list) {}

    /**
     * Holds the queue's monitor across both the flush and the read, so a synchronized add cannot
     * slip in between them. If the read throws, end and the policy restore still run and the
     * exception propagates.
     */
    protected List<JSONObject> loadPending() {
        client.getWorker().checkThread();
        List<JSONObject> pending = new ArrayList<>();
        StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskWrites();
        try {
            DatabaseSession session = database.openSession();
            synchronized (eventQueue) {
                eventQueue.flush();
                StorageSession queue = session.readResults();
                try {
                    pending = queue.readAll();
                    queue.commit();
                } finally {
                    queue.end();
                }
            }
        } finally {
            StrictMode.setThreadPolicy(old);
        }
        return pending;
    }

    /**
     * Returns false without touching storage when the worker is not running, so pendingCount and
     * its thread check are skipped.
     */
    protected boolean hasPending() {
        if(!client.getWorker().isRunning()) {
            return false;
        }
        return pendingCount() != 0;
    }

    /**
     * Returns stored plus in-memory payloads; for example, 3 stored and 2 queued gives 5. Both
     * counts are read under the queue lock so a concurrent flush cannot move items between them.
     */
    protected int pendingCount() {
        client.getWorker().checkThread();
        int count = 0;
        StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskWrites();
        try {
            DatabaseSession session = database.openSession();
            synchronized (eventQueue) {
                StorageSession queue = session.readResults();
                try {
                    count = queue.count();
                    count += eventQueue.size();
                    queue.commit();
                } finally {
                    queue.end();
                }
            }
        } finally {
            StrictMode.setThreadPolicy(old);
        }
        return count;
    }

    protected void uploadPending(List<JSONObject> pending, HttpURLConnection connection) {
        stateMachine.onPayloadSent(pending, connection);
    }

    private void dispatch(RequestBuilder<?, ?> request, Priority priority) {
        stateMachine.enqueue(request, priority);
    }

    /**
     * Drops the payload once the state machine reports it is cancelled; otherwise stamps it and
     * routes it through runTask, which a subclass can override.
     */
    private void enqueue(RequestBuilder<?, ?> request, Priority priority) {
        if (stateMachine.isCancelled()) {
            return;
        }
        stampWithTime(request);
        runTask(request, priority);
    }

    private void stampWithTime(RequestBuilder<?, ?> request) {
        // Device time and uptime are read when the payload is queued, while the reference time
        // stays fixed from construction.
        stampTimes(request, client.getClock().deviceTime(), client.getClock().deviceUptime());
    }

    private void stampTimes(RequestBuilder<?, ?> request, long deviceTime, long deviceUptime) {
        setTimeRange(request, deviceTime, deviceUptime);
        setAttributes(request);
    }

    private void setAttributes(RequestBuilder<?, ?> request) {
        // Attaches the action tracker's current attributes to each request.
        request.setAttributes(actionTracker.getAll());
    }

    private void setTimeRange(RequestBuilder<?, ?> request, long deviceTime, long deviceUptime) {
        request.setDeviceTime(deviceTime);
        request.setDeviceUptime(deviceUptime);
        request.setReferenceTime(lastUpdateTime);
    }

    private RequestListener createState() {
        return new ResultsManager(this);
    }

    // Strings are stored XOR-masked with a repeating five-value key and unmasked at class load
    private static String[] decode(String[] masked) {
        // Each string is unmasked on its own, and the key position restarts at its first
        // character; the results are interned.
        String[] result = new String[masked.length];
        for (int n = 0; n < masked.length; n++) {
            char[] chars = masked[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ maskFor(i));
            }
            result[n] = new String(chars).intern();
        }
        return result;
    }

    /**
     * Returns the key value for a character position, cycling every five positions; for example,
     * index 7 uses the same value as index 2.
     */
    private static int maskFor(int index) {
        switch (index % 5) {
            case 0:
                return 94;
            case 1:
                return 95;
            case 2:
                return 38;
            case 3:
                return 98;
            default:
                return 84;
        }
    }
}
