/*
 * Collects SDK diagnostics as maps tagged with their kind and hands them to an ExperimentManager's
 * event queue. Reports are buffered until attach() supplies a manager, and attach flushes the
 * buffer first. The instance lock guards the manager reference and the buffer, while queueing
 * happens outside it. post() forwards tasks to TaskDispatcher, keyed by the topic name.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's diagnostics hub: reports about the SDK itself (kind and details) are queued for upload with the
 * results once the ExperimentManager is attached (kept until then), and tasks are posted under a topic.
 */
class EventHub {
    private static final String TAG = EventHub.class.getSimpleName();
    static final String KIND = "kind";

    private final List<ValueMap> pending = new ArrayList<ValueMap>();
    private ExperimentManager target;

    /** runs the task on the hub's thread, after those posted before it */
    void post(DiagnosticType topic, Runnable task) {
        TaskDispatcher.dispatch(topic.name(), task);
    }

    void report(DiagnosticType kind) {
        report(kind, new HashMap<String, Object>());
    }

    void report(DiagnosticType kind, Throwable cause) {
        report(kind, new DescribedMap(this, String.valueOf(cause)));
    }

    void report(DiagnosticType kind, Map<String, Object> details) {
        Log.debug(TAG, kind.name());
        // The copy means the KIND entry never changes the caller's map; a details entry named kind
        // is overwritten.
        Map<String, Object> values = new HashMap<String, Object>(details);
        values.put(KIND, kind.name());
        ValueMap report = new ValueMap(values);
        ExperimentManager manager;
        synchronized (this) {
            manager = target;
            if (manager == null) {
                pending.add(report);
                return;
            }
        }
        // This is called outside the lock, so a slow queue does not block reporters on other
        // threads.
        manager.queueEvents(Collections.singletonList(report));
    }

    /** from now on reports go to the manager's results queue, starting with those kept so far */
    void attach(ExperimentManager manager) {
        List<ValueMap> kept;
        synchronized (this) {
            target = manager;
            kept = new ArrayList<ValueMap>(pending);
            // Swapping and clearing under the lock means a report that races with attach either
            // lands in kept or sees the new target, never both.
            pending.clear();
        }
        if (!kept.isEmpty()) {
            manager.queueEvents(kept);
        }
    }
}
