/*
 * Serves as both the load listener and the store switch for the RemoteImageCache it creates, and
 * owns the UriLatchTracker that the cache is given. isEnabled is fixed at true, so isDisabled
 * always returns false, and shouldCacheAll is fixed at false. onImageLoaded only logs the URI and
 * request id at debug.
 */
package com.apptimize;

import android.content.Context;
import android.graphics.Bitmap;

import java.net.URI;
import java.util.concurrent.ExecutorService;

/**
 * Load state of the remote images: the listener and the store switch of the RemoteImageCache that it
 * builds, and the owner of the UriLatchTracker that records which images have been loaded.
 * Nothing in this tree turns remote images off or attaches an editor session, so fetching stays enabled
 * and only images already cached are replaced by ones stored through the tracker.
 */
class ResourceManager implements ImageLoadListener, ImageStore {
    static final String TAG = ResourceManager.class.getSimpleName();
    static int bailOutFlag;

    final UriLatchTracker loadTracker;
    final RemoteImageCache cache;
    Toggleable session;

    ResourceManager(Context context, ExecutorService executor) {
        // The tracker is created first because the cache constructor receives it.
        this.loadTracker = new UriLatchTracker(this);
        this.cache = new RemoteImageCache(this, context, executor, this, this.loadTracker);
    }

    boolean isEnabled() {
        return true;
    }

    boolean shouldCacheAll() {
        return false;
    }

    @Override
    public boolean isDisabled() {
        return !isEnabled();
    }

    @Override
    public void onImageLoaded(URI uri, Bitmap bitmap, int requestId) {
        Log.debug(TAG, "Image loaded: " + uri + " (request " + requestId + ")");
    }
}
