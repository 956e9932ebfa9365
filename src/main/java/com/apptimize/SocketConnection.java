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
    final StreamCallback errorHandler;
    volatile Socket socket;

    SocketConnection(URI uri, StreamCallback callback) {
        super(uri);
        this.errorHandler = callback;
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        this.socket = getSocket();
        this.errorHandler.onComplete();
    }

    @Override
    public void onMessage(String text) {
        this.errorHandler.onText(text);
    }

    @Override
    public void onMessage(ByteBuffer bytes) {
        byte[] data = new byte[bytes.remaining()];
        bytes.get(data);
        this.errorHandler.onBytes(data);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        this.socket = null;
        this.errorHandler.onError(code, reason);
    }

    @Override
    public void onError(Exception e) {
        this.errorHandler.onException(e);
    }
}
