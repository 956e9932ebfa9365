/*
 * Drives screenshot capture for the live editor across three threads. refresh and update check the
 * connection and post an ActivityTask to the UI executor. processActivity draws the root view on
 * the main thread. ScreenshotSendTask then builds and sends the message on a private single-thread
 * background executor. hierarchyDirty decides whether the next capture carries the view hierarchy,
 * and lastImage suppresses repeated identical frames.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The live-editor facade of the tracker: while the editor is connected it sends screenshots of the
 * activity in the foreground with the view hierarchy, applies the config sets the editor previews and
 * reports resources that failed to load. As a task it retries a failed capture.
 */
class ExperimentFailureHandler extends BaseRunnable {
    static final String TAG = ExperimentFailureHandler.class.getSimpleName();
    private static final int QUALITY = 60;

    final ActivityTracker tracker;
    private final SyncManager connection;
    final UserConfig config;
    private final UiExecutor executor;
    /**
     * A dedicated single thread, so JPEG encoding, sends and failure reports run off the UI thread
     * in submission order.
     */
    private final ScheduledExecutorService background = Executors.newSingleThreadScheduledExecutor();
    final ScheduledRunner scheduler;
    int sequenceNumber;
    private volatile String source;
    private boolean hierarchyDirty;
    /**
     * The JPEG bytes of the last frame sent, compared with each new frame to skip screens that
     * have not changed.
     */
    private volatile byte[] lastImage;

    ExperimentFailureHandler(ActivityTracker tracker, SyncManager connection, UserConfig config, UiExecutor executor) {
        this.tracker = tracker;
        this.connection = connection;
        this.config = config;
        this.executor = executor;
        this.scheduler = new ScheduledRunner(background, this);
    }

    @Override
    public void run() {
        refresh();
    }

    /**
     * The views changed: send a screenshot with the hierarchy.
     */
    void update() {
        // The flag is set before refresh, so the next capture includes the hierarchy even if a
        // plain refresh was already queued.
        hierarchyDirty = true;
        refresh();
    }

    /**
     * The screen changed: send a screenshot.
     */
    void refresh() {
        // Nothing is captured without an editor connection, which makes this cheap to call on
        // every screen change.
        if (connection == null || !connection.isConnected()) {
            return;
        }
        Activity activity = executor.getActivity();
        if (activity != null) {
            executor.post(new ActivityTask(this, activity));
        }
    }

    void setSource(String source) {
        this.source = source;
    }

    void handlePayload(JSONObject json) {
        Activity activity = executor.getActivity();
        if (activity != null) {
            tracker.applyConfig(activity, json);
        }
    }

    void reportFailure(URI uri) {
        background.execute(new FailureReportTask(this, uri));
    }

    // on the main thread: draws the activity's window, then hands it on with the hierarchy if needed
    static void processActivity(ExperimentFailureHandler handler, Activity activity) {
        View root = ViewUtils.getActivityRootView(activity);
        // A view that is not yet laid out has zero size, and createBitmap throws for a zero width
        // or height.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        if (handler.hierarchyDirty) {
            // The flag is cleared on the main thread before posting, so one hierarchy request
            // yields one hierarchy capture.
            handler.hierarchyDirty = false;
            handler.executor.post(new ActivityResultTask(handler, activity, bitmap, handler.tracker.getActivityInfo(activity)));
        } else {
            handler.executor.post(new ScreenshotTask(handler, activity, bitmap));
        }
    }

    static void handleScreenshot(ExperimentFailureHandler handler, Activity activity, Bitmap bitmap, JSONArray hierarchy, boolean screenshotOnly) {
        if (activity.isFinishing()) {
            return;
        }
        if (!screenshotOnly) {
            // A capture with a hierarchy forgets the last image, so its message is built even if
            // the pixels did not change.
            handler.lastImage = null;
        }
        handler.background.execute(new ScreenshotSendTask(handler, bitmap, hierarchy));
    }

    /**
     * The screenshot message, or null when the image did not change and there is no hierarchy.
     */
    JSONObject buildScreenshotMessage(Bitmap bitmap, UserConfig config, int sequence, JSONArray hierarchy) throws FailureException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out)) {
            throw new FailureException(this);
        }
        byte[] image = out.toByteArray();
        // A plain frame that matches the last one byte for byte is skipped; any frame that carries
        // a hierarchy goes through.
        if (hierarchy == null && Arrays.equals(image, lastImage)) {
            return null;
        }
        lastImage = image;
        try {
            JSONObject message = new JSONObject();
            message.put("type", "screenshot");
            message.put("sequence", sequence);
            // NO_WRAP keeps the base64 text on one line, without the line breaks the default flags
            // add.
            message.put("image", Base64.encodeToString(image, Base64.NO_WRAP));
            // source is null until setSource is called, and JSONObject.put with a null value
            // removes the key, so the message then has no source.
            message.put("source", source);
            if (hierarchy != null) {
                message.put("hierarchy", hierarchy);
            }
            return message;
        } catch (JSONException e) {
            Log.error(TAG, "screenshot message", e);
            throw new FailureException(this);
        }
    }

    void send(JSONObject message) {
        // Without a connection, the message is dropped silently.
        if (connection != null) {
            connection.send(message);
        }
    }
}
