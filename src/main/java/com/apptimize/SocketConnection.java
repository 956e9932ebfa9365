/*
 * A WebSocketClient that passes open, text, binary, close and error events straight to its
 * StreamCallback and keeps the underlying socket while the link is open.
 */
package com.apptimize;

import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * One WebSocket link to the live editor, forwarding its events to a {@link StreamCallback}.
 */
class SocketConnection extends WebSocketClient {
    final Object writeLock = new Object();
    final StreamCallback callback;
    volatile Socket socket;

    SocketConnection(URI uri, StreamCallback callback) {
        super(uri);
        this.callback = callback;
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        // The socket is captured before the callback hears onOpen, so code run from onOpen already
        // sees it.
        this.socket = getSocket();
        this.callback.onOpen();
    }

    @Override
    public void onMessage(String text) {
        this.callback.onText(text);
    }

    @Override
    public void onMessage(ByteBuffer bytes) {
        // The buffer's remaining bytes are copied into a new array, which moves the buffer's
        // position to its limit.
        byte[] data = new byte[bytes.remaining()];
        bytes.get(data);
        this.callback.onBytes(data);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        // Cleared before onClose is forwarded, so a callback that reads socket sees null.
        this.socket = null;
        this.callback.onClose(code, reason);
    }

    @Override
    public void onError(Exception e) {
        this.callback.onException(e);
    }
}
