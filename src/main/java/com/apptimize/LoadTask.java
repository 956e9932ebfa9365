/*
 * A deferred call to RemoteImageCache.load for one URI, carrying the batch number the load belongs
 * to so that it can run on another thread.
 */
package com.apptimize;

import java.net.URI;

class LoadTask
extends BaseRunnable {
    final URI uri;
    final int batchNumber;
    final RemoteImageCache remoteImageCache;

    LoadTask(RemoteImageCache cache, URI uri, int batchNumber) {
        this.remoteImageCache = cache;
        this.uri = uri;
        this.batchNumber = batchNumber;
    }

    @Override
    public void run() {
        this.remoteImageCache.load(this.uri, this.batchNumber);
    }
}
