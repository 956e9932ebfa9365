/*
 * Schedules and performs results uploads for the experiment manager. onDataChanged asks for a run
 * after delayMillis, while scheduleUpload and flush ask for one at once; schedule keeps at most
 * one queued run and keeps whichever fires sooner. When the run fires, it clears the queued handle
 * and calls the manager's uploadPendingEvents, which posts through upload. attach must come before
 * anything is scheduled, and shutdown stops all later scheduling.
 */
package com.apptimize;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the results (pending events and variant metrics) of the experiment manager to the upload targets the
 * metadata names. Uploads run on the executor: soon after new data (batched over {@code delayMillis}), at once
 * on {@link #scheduleUpload} and {@link #flush}.
 */
class Uploader implements Runnable {
    private static final String TAG = Uploader.class.getSimpleName();

    private final ScheduledExecutorService executor;
    private final long delayMillis;
    private ExperimentManager manager;
    /**
     * The one queued run, or null; run and shutdown clear it so that the next request can schedule
     * again.
     */
    private ScheduledFuture<?> pending;
    /**
     * Set by shutdown and never reset, so after shutdown schedule ignores every request.
     */
    private boolean stopped;

    Uploader(ScheduledExecutorService executor, long delayMillis) {
        this.executor = executor;
        this.delayMillis = delayMillis;
    }

    synchronized void attach(ExperimentManager manager) {
        this.manager = manager;
    }

    void scheduleUpload() {
        schedule(0);
    }

    void onDataChanged() {
        schedule(this.delayMillis);
    }

    void flush() {
        schedule(0);
    }

    synchronized void shutdown() {
        this.stopped = true;
        if (this.pending != null) {
            this.pending.cancel(false);
            this.pending = null;
        }
    }

    private synchronized void schedule(long delay) {
        // With no manager attached there is nothing to run, so requests before attach are dropped
        // rather than queued.
        if (this.stopped || this.manager == null) {
            return;
        }
        if (this.pending != null) {
            // A queued run that fires no later than this request already covers it: a run 200 ms
            // away absorbs a 500 ms request, while a 0 ms flush replaces a run that is still 300
            // ms away.
            if (this.pending.getDelay(TimeUnit.MILLISECONDS) <= delay) {
                return;
            }
            // cancel(false) does not interrupt a run that has already started.
            this.pending.cancel(false);
        }
        this.pending = this.executor.schedule(this, delay, TimeUnit.MILLISECONDS);
    }

    @Override
    public void run() {
        ExperimentManager target;
        // Clearing pending before the upload lets data that arrives during it schedule a fresh
        // run.
        synchronized (this) {
            this.pending = null;
            target = this.manager;
        }
        target.uploadPendingEvents();
    }

    /**
     * Posts one results batch to the first target that answers; returns its connection (whatever its status), or
     * null when no target could be reached.
     */
    HttpURLConnection upload(List<String> targets, Experiment experiment, VariantSnapshot variants, Map overrides,
                             Map<String, Object> attributes, long syncedVersion, List<JSONObject> batch, StateSnapshot snapshot) {
        byte[] body;
        try {
            JSONObject payload = new JSONObject();
            payload.put("experiment", experiment.toJson());
            payload.put("variants", variants.toJson());
            payload.put("overrides", new JSONObject(overrides));
            payload.put("attributes", new JSONObject(attributes));
            payload.put("syncedVersion", syncedVersion);
            payload.put("events", new JSONArray(batch));
            JSONArray enrolled = new JSONArray();
            // A null snapshot still sends the key, as an empty array.
            if (snapshot != null) {
                for (Long testId : snapshot.getActiveKeys()) {
                    enrolled.put(testId);
                }
            }
            payload.put("enrolledTestIds", enrolled);
            // Serialized once, so every target gets the same bytes and the fixed length set below
            // matches.
            body = payload.toString().getBytes(Charset.forName("UTF-8"));
        } catch (JSONException e) {
            Log.error(TAG, "Could not build the results payload", e);
            return null;
        }

        AppUtils.tagThreadForTraffic();
        // Targets are tried in order. An IOException moves on to the next one, so the first target
        // that accepts the post ends the loop.
        for (String target : targets) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                // Streams the body without buffering it, and requires exactly body.length bytes to
                // be written.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
                // Reading the response code completes the request. Any HTTP status, an error
                // status included, counts as an answer and returns, so later targets are not
                // tried.
                connection.getResponseCode();
                return connection;
            } catch (IOException e) {
                Log.warn(TAG, "Results upload failed: " + target, e);
            }
        }
        // Reached when targets is empty or every target threw.
        return null;
    }
}
