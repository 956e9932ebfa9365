/*
 * Buffers outgoing payloads in memory and writes them to the database's result store. The static
 * factory schedules a repeating task every 2000 ms, after a first delay of 2000 ms, that receives
 * both the client and this queue; cancelFlush stops further runs. Every method except cancelFlush
 * first asks the client's worker to check the calling thread, and add, size and flush are
 * synchronized on the queue. flush writes all pending payloads in one transaction, while drainTo
 * copies them into a transaction the caller owns.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class EventQueue {
    private final Database database;
    private ApptimizeClient client;
    /**
     * Payloads waiting to be written, kept in insertion order.
     */
    private final List<BaseJsonPayload> pending = new LinkedList<>();
    /**
     * Set inside create right after construction, so it is non-null for any queue that create
     * returns.
     */
    private ScheduledFuture<?> flushTask;

    private EventQueue(Database database, ApptimizeClient client) {
        this.database = database;
        this.client = client;
    }

    public static EventQueue create(Database database, ApptimizeClient client, ScheduledExecutorService executor) {
        EventQueue result = new EventQueue(database, client);
        result.flushTask = executor.scheduleWithFixedDelay(new PersistOnEnabledRunnable(client, result), 2000, 2000, TimeUnit.MILLISECONDS);
        return result;
    }

    public synchronized void cancelFlush() {
        // Passing false lets a run that is already in progress finish and only prevents later
        // runs.
        flushTask.cancel(false);
    }

    public synchronized void add(BaseJsonPayload payload) {
        client.getWorker().checkThread();
        pending.add(payload);
    }

    public synchronized int size() {
        client.getWorker().checkThread();
        return pending.size();
    }

    public synchronized void flush() {
        client.getWorker().checkThread();
        if (pending.isEmpty()) {
            return;
        }
        // The disk-write check is relaxed for the database work, and the outer finally restores
        // the previous policy even if opening the session throws.
        StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskWrites();
        try {
            DatabaseSession session = database.openSession();
            StorageTransaction offlineQueue = session.writeResults();
            try {
                offlineQueue.addAll(pending);
                offlineQueue.commit();
            } finally {
                // end runs whether or not addAll or commit threw.
                offlineQueue.end();
            }
        } finally {
            StrictMode.setThreadPolicy(old);
        }
        // Reached only when the write did not throw, so after a failed write the payloads stay
        // buffered for the next flush.
        pending.clear();
    }

    public void drainTo(StorageTransaction session) {
        client.getWorker().checkThread();
        if (pending.isEmpty()) {
            return;
        }
        // The buffer is not emptied here; clear removes the entries separately.
        session.addAll(pending);
    }

    public void clear() {
        client.getWorker().checkThread();
        pending.clear();
    }
}
