package com.apptimize;

class RemoteImageCacheTask extends Settings2 {
    final RemoteImageCache this$0;

    RemoteImageCacheTask(RemoteImageCache remoteImageCache) {
        super();
        this.this$0 = remoteImageCache;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.this$0.ensureCacheDir();
    }
}
