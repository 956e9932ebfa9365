/*
 * Calls ensureCacheDir on the remote image cache, so directory setup can be deferred by posting
 * this task.
 */
package com.apptimize;

class RemoteImageCacheTask extends BaseRunnable {
    final RemoteImageCache remoteImageCache;

    RemoteImageCacheTask(RemoteImageCache remoteImageCache) {
        super();
        this.remoteImageCache = remoteImageCache;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.remoteImageCache.ensureCacheDir();
    }
}
