package com.apptimize;

import android.os.StrictMode;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class EventReporter {
    final long lastUpdateTime;
    final Database storage;
    final EventQueue eventQueue;
    final ApptimizeClient settings;
    final OverrideSource transport;
    final TaskExecutor encoder;
    private final ActionTracker timeProvider;
    MethodInvoker dispatcher;
    private RequestListener stateMachine;

    private static final String[] STRINGS = decode(new String[]{"", "", ""});
    static final String logTag = EventReporter.class.getSimpleName();
    public static boolean debugMode = false;

    public EventReporter(Database storage, ActionTracker timeProvider, OverrideSource transport, ApptimizeClient settings,
                         EventQueue eventQueue, TaskExecutor encoder) {
        this.storage = storage;
        this.timeProvider = timeProvider;
        this.transport = transport;
        this.settings = settings;
        this.eventQueue = eventQueue;
        this.encoder = encoder;

        lastUpdateTime = settings.getClock().referenceTime();
        try {
            dispatcher = new MethodInvokerBuilder(this)
                    .withMethod(STRINGS[0], EventReporter.class.getDeclaredMethod("", RequestBuilder.class, Priority.class))
                    .withMethod(STRINGS[1], EventReporter.class.getDeclaredMethod("", String.class))
                    .build(settings.getDispatcher());
        } catch (NoSuchMethodException e) {
            Log.error(logTag, STRINGS[2], e);
        }

        stateMachine = createState();
    }

    public void sendMessage(String message) {
        stateMachine.onUserIdChanged(message);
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

    protected void runTask(RequestBuilder<?, ?> r, Priority priority) {
        dispatch(r, priority);
    }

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
        enqueue(ExperimentRecordsPayload.create().setIds(segmentsToWatch).setItems(records).setParams(timeProvider.getAll()), Priority.HIGH);
    }

    protected void sendReports(List<ValueMap> reports) {
        enqueue(ItemList.create().setItems(reports), Priority.LOW);
    }

    protected void onReportsSent(List<ValueMap> list) {}

    protected List<JSONObject> loadPending() {
        settings.getWorker().checkThread();
        List<JSONObject> pending = new ArrayList<>();
        StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskWrites();
        try {
            DatabaseSession session = storage.openSession();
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

    protected boolean hasPending() {
        if(!settings.getWorker().isRunning()) {
            return false;
        }
        return pendingCount() != 0;
    }

    protected int pendingCount() {
        settings.getWorker().checkThread();
        int count = 0;
        StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskWrites();
        try {
            DatabaseSession session = storage.openSession();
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

    private void dispatch(RequestBuilder<?, ?> r, Priority priority) {
        stateMachine.enqueue(r, priority);
    }

    private void enqueue(RequestBuilder<?, ?> r, Priority priority) {
        if (stateMachine.isCancelled()) {
            return;
        }
        stampWithTime(r);
        runTask(r, priority);
    }

    private void stampWithTime(RequestBuilder<?, ?> r) {
        stampTimes(r, settings.getClock().deviceTime(), settings.getClock().deviceUptime());
    }

    private void stampTimes(RequestBuilder<?, ?> r, long deviceTime, long deviceUptime) {
        setTimeRange(r, deviceTime, deviceUptime);
        setTimestamp(r);
    }

    private void setTimestamp(RequestBuilder<?, ?> r) {
        r.setAttributes(timeProvider.getAll());
    }

    private void setTimeRange(RequestBuilder<?, ?> r, long deviceTime, long deviceUptime) {
        r.setDeviceTime(deviceTime);
        r.setDeviceUptime(deviceUptime);
        r.setReferenceTime(lastUpdateTime);
    }

    private RequestListener createState() {
        return new ResultsManager(this);
    }

    // Strings are stored XOR-masked with a repeating five-value key and unmasked at class load
    private static String[] decode(String[] masked) {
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
