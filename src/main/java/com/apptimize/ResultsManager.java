/*
 * Every listener callback here becomes a task posted on the owner's executor, so the whitelist,
 * the user id and the init flag are read and written on that one thread without locks. An enqueued
 * request first makes sure the stored user id is loaded. It is then filtered by the whitelist,
 * stamped with the user id and built into the event queue, and a HIGH priority entry flushes the
 * queue at once. Uploads report back through onPayloadSent, and only a 2xx answer removes the sent
 * entries from the results store.
 */
package com.apptimize;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * Runs the results queue of an {@link EventReporter} on the reporter's executor: builds the entries, keeps
 * them in its {@link EventQueue} until they are written to the database, and removes them from the database
 * once the server has accepted them.
 */
class ResultsManager implements RequestListener {
    private static final String TAG = ResultsManager.class.getSimpleName();

    final EventReporter owner;
    /**
     * Holds the latch of the one pending onFinish wait. compareAndSet in onFinish and getAndSet in
     * onComplete make sure that at most one wait task is posted and that it is released once.
     */
    final AtomicReference<CountDownLatch> awaitLatch = new AtomicReference<CountDownLatch>();
    volatile boolean hasBeenReady;
    private volatile boolean cancelled;

    // touched on the executor only
    private boolean initialized;
    private Set<TrackingType> whitelist;
    private String userId;

    ResultsManager(EventReporter owner) {
        this.owner = owner;
    }

    @Override
    public void onStart() {
        post(new FlushRunnable(this));
    }

    @Override
    public void onPayloadSent(List<JSONObject> events, HttpURLConnection connection) {
        post(new ProcessPostedEntriesRunnable(this, events, connection));
    }

    /**
     * Holds the executor for up to a second, until {@link #onComplete()}.
     */
    @Override
    public void onFinish() {
        CountDownLatch latch = new CountDownLatch(1);
        // If a wait is already pending, this onFinish posts nothing and its new latch is dropped.
        if (awaitLatch.compareAndSet(null, latch)) {
            post(new AwaitLatchRunnable(this, latch));
        }
    }

    @Override
    public void onUserIdChanged(String userId) {
        post(new SetUserIdRunnable(this, userId));
    }

    @Override
    public void onComplete() {
        // getAndSet empties the slot so the next onFinish can set up a new wait. The count-down
        // releases a wait task that is already holding the executor.
        CountDownLatch latch = awaitLatch.getAndSet(null);
        if (latch != null) {
            latch.countDown();
        }
        post(new MarkReadyRunnable(this));
    }

    @Override
    public void cancel() {
        // The flush is queued on the executor before cancelled turns true. cancelFlush on the
        // queue then runs on the calling thread, not the executor.
        post(new FlushRunnable(this));
        cancelled = true;
        owner.eventQueue.cancelFlush();
    }

    @Override
    public void onWhitelistChanged(Set<TrackingType> whitelist) {
        post(new ApplyWhitelistRunnable(this, whitelist));
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void enqueue(final RequestBuilder<?, ?> request, final Priority priority) {
        post(new BaseRunnable() {
            @Override
            public void run() {
                // Runs before add so that the first entry already carries the user id stored by an
                // earlier process.
                ensureInitialized();
                add(request, priority);
            }
        });
    }

    private void post(Runnable task) {
        owner.executor.execute(task);
    }

    /**
     * Loads the stored results user id on first use.
     */
    void ensureInitialized() {
        owner.client.getWorker().checkThread();
        if (initialized) {
            return;
        }
        // The flag is set before the read, so a read that throws is not retried on later calls and
        // userId stays null.
        initialized = true;
        StorageSession session = owner.database.openSession().readResults();
        try {
            userId = session.read(SetUserIdRunnable.USER_ID_KEY);
            session.commit();
        } finally {
            session.end();
        }
    }

    void flush() {
        owner.eventQueue.flush();
    }

    private void add(RequestBuilder<?, ?> request, Priority priority) {
        TrackingType type = request.getOwner();
        // A null whitelist lets everything through, and a request without an owner type is never
        // filtered. For example, with whitelist {A}, a request of type B is dropped silently,
        // while one whose type is null is kept.
        if (whitelist != null && type != null && !whitelist.contains(type)) {
            return;
        }
        // The user id is set on the builder before build(), so the entry carries the id that is
        // current on the executor at this moment.
        request.setUserId(userId);
        owner.eventQueue.add(request.build());
        if (priority == Priority.HIGH) {
            owner.eventQueue.flush();
        }
    }

    /**
     * Only entries of these tracking types are queued from now on; null lets every type through.
     */
    @SuppressWarnings("unchecked")
    void applyWhitelist(Set whitelist) {
        // The caller's set is copied, so later changes to it do not reach the filter.
        this.whitelist = whitelist == null ? null : new HashSet<TrackingType>(whitelist);
    }

    /**
     * Entries built from now on carry this user id; it is stored so that it holds after a restart.
     */
    void setUserId(String newUserId) {
        // Null-safe equality: an unchanged id, including null to null, skips the database write.
        if (newUserId == null ? userId == null : newUserId.equals(userId)) {
            return;
        }
        userId = newUserId;
        owner.database.save(SetUserIdRunnable.USER_ID_KEY, newUserId);
    }

    /**
     * Removes the posted entries from the database when the server accepted them; otherwise they stay
     * queued and go out with the next upload.
     */
    void sendEntries(List<JSONObject> entries, HttpURLConnection connection) {
        int code;
        try {
            // getResponseCode throws IOException when no answer can be read; in that case nothing
            // is removed from the database.
            code = connection.getResponseCode();
        } catch (IOException e) {
            Log.warn(TAG, "Results upload failed; the entries stay queued", e);
            return;
        }
        // Only 200 to 299 counts as accepted. For example, 204 removes the entries, while 304 or
        // 500 keeps them.
        if (code < 200 || code >= 300) {
            Log.warn(TAG, "Results upload answered " + code + "; the entries stay queued");
            return;
        }
        StorageTransaction queue = owner.database.openSession().writeResults();
        try {
            // removeAll and commit share one write transaction, and end runs in the finally even
            // if either of them throws.
            queue.removeAll(entries);
            queue.commit();
        } finally {
            queue.end();
        }
    }
}
