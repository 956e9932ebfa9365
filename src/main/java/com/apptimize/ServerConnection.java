/*
 * Keeps at most one StreamConnection attempt as current, plus an open flag, both guarded by this
 * object's monitor. Callbacks from an attempt (opened, received, closed) are ignored unless that
 * attempt is still current, so a replaced attempt cannot reach the sink. Sink callbacks, opening
 * and closing attempts, and sending all run outside the lock.
 */
package com.apptimize;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The live-editor link of {@link SyncManager}: a WebSocket to the configured server URL that carries JSON text
 * messages. The sink hears the link open ({@link EventSink#onOpen}), close ({@link EventSink#onClose}) and every
 * message ({@link EventSink#onMessage}).
 */
class ServerConnection {
    private final URI uri;
    private final WebSocketClientFactory factory;
    private final EventSink sink;
    private StreamConnection current;
    private boolean open;

    ServerConnection(String serverUrl, WebSocketClientFactory factory, EventSink sink, ApptimizeClient client) {
        URI parsed = null;
        // A null or unparsable URL leaves uri null. connect then never starts an attempt, and
        // getHost returns null.
        if (serverUrl != null) {
            try {
                parsed = new URI(serverUrl);
            } catch (URISyntaxException e) {
                Log.error(SyncManager.TAG, "Bad editor URL " + serverUrl, e);
            }
        }
        this.uri = parsed;
        this.factory = factory;
        this.sink = sink;
    }

    void connect() {
        StreamConnection attempt;
        synchronized (this) {
            // A current attempt, even one that is not open yet, makes connect do nothing.
            if (this.current != null || this.uri == null) {
                return;
            }
            attempt = new StreamConnection(this, this.factory, this.uri);
            this.current = attempt;
        }
        // open runs after the lock is released, so an attempt that reports back right away can
        // take the monitor in opened or closed.
        attempt.open();
    }

    void disconnect() {
        StreamConnection attempt;
        synchronized (this) {
            attempt = this.current;
        }
        if (attempt != null) {
            // closed is called before the socket is closed, so current is cleared and onClose
            // fires (if the link was open) at once. The attempt's own later close report no longer
            // matches current and is ignored.
            closed(attempt);
            attempt.close();
        }
    }

    void reconnect() {
        // The two calls are not atomic. If another thread connects in between, connect here
        // returns without starting a new attempt.
        disconnect();
        connect();
    }

    synchronized boolean isConnected() {
        return this.open;
    }

    void send(JSONObject message) {
        StreamConnection attempt;
        synchronized (this) {
            // Messages are handed over only once the link is open; a current attempt that is still
            // connecting counts as not open.
            attempt = this.open ? this.current : null;
        }
        // A false result from the attempt's send is treated like a closed link: the message is
        // dropped, not queued.
        if (attempt == null || !attempt.send(message.toString())) {
            Log.debug(SyncManager.TAG, "Editor link not open, message dropped");
        }
    }

    String getHost() {
        return this.uri == null ? null : this.uri.getHost();
    }

    void opened(StreamConnection attempt) {
        synchronized (this) {
            if (attempt != this.current) {
                return;
            }
            this.open = true;
        }
        this.sink.onOpen();
    }

    void received(StreamConnection attempt, String text) {
        synchronized (this) {
            if (attempt != this.current) {
                return;
            }
        }
        try {
            // Text that is not a JSON object is logged and dropped, so the sink never sees it.
            this.sink.onMessage(new JSONObject(text));
        } catch (JSONException e) {
            Log.warn(SyncManager.TAG, "Bad editor message", e);
        }
    }

    void closed(StreamConnection attempt) {
        boolean wasOpen;
        synchronized (this) {
            if (attempt != this.current) {
                return;
            }
            this.current = null;
            wasOpen = this.open;
            this.open = false;
        }
        // onClose fires only if opened ran for this attempt, so an attempt that never opened
        // reports no close.
        if (wasOpen) {
            this.sink.onClose();
        }
    }
}
