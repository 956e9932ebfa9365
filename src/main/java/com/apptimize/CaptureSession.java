package com.apptimize;

import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

public class CaptureSession {

    final Session session;

    public boolean ready;
    public Rect bounds;
    public double scale;
    public ByteArrayOutputStream frameBuffer;

    public CaptureSession(Session session) {
        this.session = session;
        this.ready = false;
        this.scale = 1.0;
    }
}
