package com.apptimize;

import android.os.StrictMode;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class EventQueue {
    private final Database database;
    private ApptimizeClient settings;
    private final List<BaseJsonPayload> pending = new LinkedList<>();
    private ScheduledFuture<?> flushTask;

    private EventQueue(Database database, ApptimizeClient settings) {
        this.database = database;
        this.settings = settings;
    }

    public static EventQueue create(Database database, ApptimizeClient settings, ScheduledExecutorService executor) {
        EventQueue result = new EventQueue(database, settings);
        result.flushTask = executor.scheduleWithFixedDelay(new PersistOnEnabledRunnable(settings, result), 2000, 2000, TimeUnit.MILLISECONDS);
        return result;
    }

    public synchronized void cancelFlush() {
        flushTask.cancel(false);
    }

    public synchronized void add(BaseJsonPayload payload) {
        settings.getWorker().checkThread();
        pending.add(payload);
    }

    public synchronized int size() {
        settings.getWorker().checkThread();
        return pending.size();
    }

    public synchronized void flush() {
        settings.getWorker().checkThread();
        if (pending.isEmpty()) {
            return;
        }
        StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskWrites();
        try {
            DatabaseSession session = database.openSession();
            StorageTransaction offlineQueue = session.writeResults();
            try {
                offlineQueue.addAll(pending);
                offlineQueue.commit();
            } finally {
                offlineQueue.end();
            }
        } finally {
            StrictMode.setThreadPolicy(old);
        }
        pending.clear();
    }

    public void drainTo(StorageTransaction session) {
        settings.getWorker().checkThread();
        if (pending.isEmpty()) {
            return;
        }
        session.addAll(pending);
    }

    public void clear() {
        settings.getWorker().checkThread();
        pending.clear();
    }
}
