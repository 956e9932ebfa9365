/*
 * Writes one prebuilt frame to the connection's socket and reports any write failure to the
 * connection's callback instead of throwing.
 */
package com.apptimize;

import java.io.IOException;
import java.io.OutputStream;

class FrameWriteTask
extends BaseRunnable {
    final byte[] frame;
    final SocketConnection socketConnection;

    FrameWriteTask(SocketConnection connection, byte[] frame) {
        this.socketConnection = connection;
        this.frame = frame;
    }

    @Override
    public void run() {
        try {
            // Holding writeLock stops two such tasks from interleaving their bytes. A null socket
            // means there is no connection, and the frame is dropped silently.
            synchronized (this.socketConnection.writeLock) {
                if (this.socketConnection.socket == null) return;
                OutputStream outputStream = this.socketConnection.socket.getOutputStream();
                outputStream.write(this.frame);
                // Flushing pushes the whole frame out now rather than leaving it in a buffer.
                outputStream.flush();
            }
            return;
        }
        catch (IOException e) {
            this.socketConnection.callback.onException(e);
            return;
        }
        catch (RuntimeException e) {
            this.socketConnection.callback.onException(e);
        }
    }
}
