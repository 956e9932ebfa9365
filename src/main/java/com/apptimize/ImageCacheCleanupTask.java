package com.apptimize;

import android.os.StrictMode;

import java.io.File;
import java.net.URI;
import java.util.HashSet;
import java.util.Set;

class ImageCacheCleanupTask extends Settings2 {
    final Set val$neededUris;
    final RemoteImageCache this$0;

    ImageCacheCleanupTask(RemoteImageCache remoteImageCache, Set set) {
        super();
        this.this$0 = remoteImageCache;
        this.val$neededUris = set;
    }

    @Override // java.lang.Runnable
    public void run() {
        int guard = Flags.guard;
        HashSet hashSet = new HashSet();
        for (URI uri : (Set<URI>) this.val$neededUris) {
            hashSet.add(this.this$0.toFileName(uri));
            if (guard != 0) {
                break;
            }
        }
        StrictMode.ThreadPolicy allowThreadDiskWrites = StrictMode.allowThreadDiskWrites();
        try {
            // Delete every cached file that no needed URI maps to.
            for (File file : RemoteImageCache.getCacheDir(this.this$0.context).listFiles()) {
                if (!hashSet.contains(file.getName())) {
                    file.delete();
                }
                if (guard != 0) {
                    break;
                }
            }
        } finally {
            StrictMode.setThreadPolicy(allowThreadDiskWrites);
        }
    }
}
