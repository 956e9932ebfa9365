/*
 * Deletes files in the remote image cache directory whose names match none of the needed URIs. It
 * first maps each URI to its cache file name, then lists the directory with disk writes allowed
 * under StrictMode, and restores the prior policy afterwards.
 */
package com.apptimize;

import android.os.StrictMode;

import java.io.File;
import java.net.URI;
import java.util.HashSet;
import java.util.Set;

class ImageCacheCleanupTask extends BaseRunnable {
    final Set neededUris;
    final RemoteImageCache remoteImageCache;

    ImageCacheCleanupTask(RemoteImageCache remoteImageCache, Set neededUris) {
        super();
        this.remoteImageCache = remoteImageCache;
        this.neededUris = neededUris;
    }

    @Override // java.lang.Runnable
    public void run() {
        int guard = Flags.guard;
        HashSet neededFileNames = new HashSet();
        for (URI uri : (Set<URI>) this.neededUris) {
            // Matching is by bare file name, so keeping a file depends on toFileName giving the
            // same name the cached file has.
            neededFileNames.add(this.remoteImageCache.toFileName(uri));
            if (guard != 0) {
                break;
            }
        }
        // Disk writes are allowed only around the delete loop; the finally restores the saved
        // policy even if listing or deleting throws.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            // Delete every cached file that no needed URI maps to.
            for (File file : RemoteImageCache.getCacheDir(this.remoteImageCache.context).listFiles()) {
                if (!neededFileNames.contains(file.getName())) {
                    // The boolean result of delete is not checked, so a file that fails to delete
                    // is left in place silently.
                    file.delete();
                }
                if (guard != 0) {
                    break;
                }
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }
}
