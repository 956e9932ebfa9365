/*
 * Finds the rectangle of pixels that changed between consecutive bitmaps by keeping the last two
 * frames as raw bytes. The first frame, or any frame whose size or byte count differs, resets both
 * buffers and reports the whole frame as changed. Later frames are copied into alternating buffers
 * and compared byte by byte against the previous one.
 */
package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.nio.ByteBuffer;

public class FrameDiffer {

    private static final String tag = FrameDiffer.class.getSimpleName();

    private ByteBuffer[] buffers = new ByteBuffer[2];
    /**
     * Index of the buffer that receives the next frame; after storeFrame it is 1 because buffer 0
     * holds the stored frame.
     */
    private int bufferIndex = 1;
    private Rect previousBounds = new Rect();

    private void storeFrame(Bitmap frame) {
        int size = frame.getHeight() * frame.getRowBytes();

        buffers[0] = ByteBuffer.allocate(size);
        buffers[1] = ByteBuffer.allocate(size);

        frame.copyPixelsToBuffer(buffers[0]);
        buffers[0].rewind();

        bufferIndex = 1;
        previousBounds = new Rect(0, 0, frame.getWidth(), frame.getHeight());
    }

    private boolean hasSameSize(Bitmap frame) {
        Rect bounds = new Rect(0, 0, frame.getWidth(), frame.getHeight());
        return bounds.width() == previousBounds.width()
                && bounds.height() == previousBounds.height();
    }

    public Rect getChangedRegion(Bitmap frame) {
        int bufferSize = frame.getHeight() * frame.getRowBytes();
        boolean areBuffersInitialized = buffers[0] != null && bufferSize == buffers[0].capacity();
        if (!areBuffersInitialized || !hasSameSize(frame)) {
            storeFrame(frame);
            return new Rect(0, 0, frame.getWidth(), frame.getHeight());
        }

        frame.copyPixelsToBuffer(buffers[bufferIndex]);
        buffers[bufferIndex].rewind();

        // Flips the target so the next frame overwrites the older buffer, and the one just written
        // becomes the previous frame.
        bufferIndex = 1 - bufferIndex;

        // For example, a row 100 pixels wide taking 400 bytes gives 4 bytes per pixel.
        int bytesPerPixel = frame.getRowBytes() / frame.getWidth();
        Rect diff = findChangedBounds(frame.getWidth(), frame.getHeight(), frame.getRowBytes(), bytesPerPixel);

        buffers[0].rewind();
        buffers[1].rewind();

        return diff;
    }

    private Rect findChangedBounds(int frameWidth, int frameHeight, int rowBytes, int bytesPerPixel) {
        int left = Integer.MAX_VALUE;
        int top = Integer.MAX_VALUE;
        int right = 0;
        int bottom = 0;

        // Relative get advances the positions of both buffers, which is why the caller rewinds
        // them afterwards.
        for (int i = 0; i < buffers[0].capacity(); i++) {
            if (buffers[0].get() != buffers[1].get()) {
                int column = (i % rowBytes) / bytesPerPixel;
                left = Math.min(column, left);
                right = Math.max(column, right);
                int row = i / rowBytes;
                top = Math.min(row, top);
                bottom = Math.max(row, bottom);
            }
        }

        // If no byte differed, left stays above right, so null means nothing changed.
        if (left > right || top > bottom) {
            return null;
        }

        // Makes right and bottom exclusive, e.g. a single changed pixel at column 3, row 5 gives
        // Rect(3, 5, 4, 6); the clamp stops row padding bytes from pushing right past the width.
        bottom = Math.min(frameHeight, bottom + 1);
        right = Math.min(frameWidth, right + 1);
        return new Rect(left, top, right, bottom);
    }
}
