/*
 * Binds one socket, built by a WebSocketClientFactory, to its ServerConnection owner. Socket
 * events pass through a StreamListener into the handle methods, which hand this instance back to
 * the owner so it can tell one attempt from another. open connects, close closes, and send reports
 * whether the text could go out.
 */
package com.apptimize;

import java.net.URI;
import java.nio.charset.Charset;

import org.java_websocket.exceptions.WebsocketNotConnectedException;

/**
 * One connection attempt of a {@link ServerConnection}: owns its socket and reports its events to the owner, which
 * ignores the events of attempts it has already dropped.
 */
class StreamConnection {
    private final ServerConnection owner;
    private final SocketConnection socket;

    StreamConnection(ServerConnection owner, WebSocketClientFactory factory, URI uri) {
        this.owner = owner;
        this.socket = factory.create(uri, new StreamListener(this));
    }

    void open() {
        this.socket.connect();
    }

    void close() {
        this.socket.close();
    }

    boolean send(String text) {
        try {
            this.socket.send(text);
            return true;
        } catch (WebsocketNotConnectedException e) {
            return false;
        }
    }

    void handleOpen() {
        this.owner.opened(this);
    }

    void handleText(String text) {
        this.owner.received(this, text);
    }

    void handleBytes(byte[] bytes) {
        // Binary frames are decoded as UTF-8 and then handled exactly like text messages.
        handleText(new String(bytes, Charset.forName("UTF-8")));
    }

    void handleClose(String reason) {
        Log.debug(SyncManager.TAG, "Editor link closed: " + reason);
        finish();
    }

    void handleException(Exception e) {
        // A failure is only logged and does not call finish, so the owner is not told about it
        // here.
        Log.warn(SyncManager.TAG, "Editor link failed", e);
    }

    void finish() {
        this.owner.closed(this);
    }
}
