/*
 * Builds a new SocketConnection on every create call; nothing is cached or reused between
 * attempts.
 */
package com.apptimize;

import java.net.URI;

/**
 * Creates the WebSocket client of one connection attempt to the live editor.
 */
public class WebSocketClientFactory {
    SocketConnection create(URI uri, StreamCallback callback) {
        return new SocketConnection(uri, callback);
    }
}
