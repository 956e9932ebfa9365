/*
 * Callback carrying the loaded bitmap, its URI and the request id, so a listener can match the
 * result to its request.
 */
package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

/**
 * Told by RemoteImageCache when an image it was asked to load is ready.
 */
interface ImageLoadListener {
    void onImageLoaded(URI uri, Bitmap bitmap, int requestId);
}
