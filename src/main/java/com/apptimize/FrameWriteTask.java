package com.apptimize;

import java.io.IOException;
import java.io.OutputStream;

class FrameWriteTask
extends Settings2 {
    final byte[] val$frame;
    final SocketConnection this$0;

    FrameWriteTask(SocketConnection connection, byte[] frame) {
        this.this$0 = connection;
        this.val$frame = frame;
    }

    @Override
    public void run() {
        try {
            synchronized (this.this$0.writeLock) {
                if (this.this$0.socket == null) return;
                OutputStream outputStream = this.this$0.socket.getOutputStream();
                outputStream.write(this.val$frame);
                outputStream.flush();
            }
            return;
        }
        catch (IOException iOException) {
            this.this$0.errorHandler.onException(iOException);
            return;
        }
        catch (RuntimeException runtimeException) {
            this.this$0.errorHandler.onException(runtimeException);
        }
    }
}
