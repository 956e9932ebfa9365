/*
 * Holds per-capture state for a SyncManager: a ready flag starting false, bounds, a scale factor
 * starting at 1.0, and a frame byte buffer.
 */
package com.apptimize;

import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

public class CaptureSession {

    final SyncManager session;

    public boolean ready;
    public Rect bounds;
    public double scale;
    public ByteArrayOutputStream frameBuffer;

    public CaptureSession(SyncManager session) {
        this.session = session;
        this.ready = false;
        this.scale = 1.0;
    }
}
