/*
 * Exercises the RemoteImageCache that setup registers, reached through Validation. A load is
 * submitted with a request id, fetched from the stub server, written to the cache folder and
 * passed to ResourceManager. Handing on returns nothing the test can check, so it is detected
 * through Robolectric's ShadowLog: the test searches for the exact message ResourceManager logs
 * under its tag, polling for up to 10 s. File checks use the cache's own getCacheDir and
 * toFileName mapping, so each test looks at exactly the file the cache would write.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The remote image cache that setup registers: fetches from the stand-in, keeps the bytes, hands the bitmap on. */
@RunWith(RobolectricTestRunner.class)
public class RemoteImageCacheTest {
    private RemoteImageCache cache;

    /**
     * Runs before every test. Because SdkTestSupport.setUp acts only once per JVM, only the cache
     * lookup is repeated.
     */
    @Before
    public void setUp() {
        SdkTestSupport.setUp();
        cache = Validation.getImageCache();
    }

    /**
     * Encodes a blank ARGB image of the given size. Only its width and height are checked later,
     * through the decoded Bitmap.
     */
    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", out);
        return out.toByteArray();
    }

    private static URI image(String path) {
        return URI.create(SdkTestSupport.stub.url() + path);
    }

    /** whether the cache's listener (ResourceManager) was handed this image */
    private static boolean handedOn(URI uri, int requestId) {
        // The message must match character for character, request id included, so the same image
        // handed on under a different id does not count.
        String message = "Image loaded: " + uri + " (request " + requestId + ")";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ResourceManager.TAG)) {
            if (message.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }

    private static boolean awaitHandedOn(URI uri, int requestId) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!handedOn(uri, requestId) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return handedOn(uri, requestId);
    }

    private File cached(URI uri) {
        return new File(RemoteImageCache.getCacheDir(cache.context), cache.toFileName(uri));
    }

    @Test
    public void fetchesImageKeepsItAndHandsItOn() throws Exception {
        SdkTestSupport.stub.putImage("/images/a.png", png(3, 2));
        URI uri = image("/images/a.png");
        cache.submitLoad(uri, 7);
        assertTrue(awaitHandedOn(uri, 7));
        assertTrue(SdkTestSupport.stub.requests().contains("GET /images/a.png"));
        // Reads the bitmap back from the file the load wrote, so 3 by 2 proves the bytes were kept
        // as fetched.
        Bitmap bitmap = cache.readFromDisk(uri);
        assertEquals(3, bitmap.getWidth());
        assertEquals(2, bitmap.getHeight());
        assertTrue(cached(uri).isFile());
    }

    /** a load that fails (404) is not handed on and leaves no file; the next load still runs */
    @Test
    public void failedFetchIsNotHandedOn() throws Exception {
        SdkTestSupport.stub.putImage("/images/b.png", png(1, 1));
        URI missing = image("/images/none.png");
        URI next = image("/images/b.png");
        // The 404 load is queued before the good one. By the time the good one is handed on, the
        // stub has logged the request for the missing image.
        cache.submitLoad(missing, 1);
        cache.submitLoad(next, 2);
        assertTrue(awaitHandedOn(next, 2));
        assertFalse(handedOn(missing, 1));
        assertTrue(SdkTestSupport.stub.requests().contains("GET /images/none.png"));
        assertFalse(cached(missing).exists());
        assertNull(cache.readFromDisk(missing));
    }

    /** the cleanup deletes every file of the cache folder that no needed URI maps to */
    @Test
    public void cleanupKeepsOnlyTheNeededImages() throws Exception {
        URI keep = image("/images/keep.png");
        URI drop = image("/images/drop.png");
        cache.writeToDisk(keep, png(1, 1));
        cache.writeToDisk(drop, png(1, 1));
        assertTrue(cached(drop).exists());
        // The deletion happens in the background, so the loop polls for up to 10 s for the dropped
        // file to disappear.
        cache.retainOnly(Collections.singleton(keep));
        long end = System.currentTimeMillis() + 10000;
        while (cached(drop).exists() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(cached(drop).exists());
        assertTrue(cached(keep).exists());
    }

    /** waiting on an image that was already marked loaded returns at once */
    @Test
    public void waitingOnAnImageAlreadyLoadedReturns() throws Exception {
        final UriLatchTracker tracker = new UriLatchTracker(null);
        final URI uri = image("/images/c.png");
        tracker.markLoaded(uri);
        // awaitLoad runs on its own daemon thread, so that a wait that never returns cannot block
        // the test or keep the JVM alive. Instead the isAlive check after the 5 s join fails.
        Thread waiter = new Thread(new Runnable() {
            @Override
            public void run() {
                tracker.awaitLoad(uri);
            }
        });
        waiter.setDaemon(true);
        waiter.start();
        waiter.join(5000);
        assertFalse(waiter.isAlive());
    }
}
