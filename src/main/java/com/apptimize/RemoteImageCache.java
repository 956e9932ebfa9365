/*
 * Loads images by URI on an executor and keeps fetched bytes as files in a directory under the
 * app's files dir. For URIs with one of two schemes, load tries the disk copy first; on a miss, or
 * for any other scheme, fetchBitmap downloads, stores and decodes the image. The listener gets any
 * non-null bitmap. When the UriLatchTracker reports a URI as blocked, fetchBitmap waits on it and
 * then reads the file instead of downloading. Construction queues a RemoteImageCacheTask and
 * retainOnly queues a cleanup task, both on the same executor.
 */
package com.apptimize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StrictMode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RemoteImageCache {
  private ImageLoadListener listener;
  Context context;
  private ExecutorService executor;
  private final ImageStore store;
  private final UriLatchTracker loadTracker;
  private static final String TAG = RemoteImageCache.class.getSimpleName();
  private static final String[] STRINGS = {
      decode(""), decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode("")
  };

  // Each stored string is XOR-masked with a repeating five-value key.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 104;
          break;
        case 1:
          key = 119;
          break;
        case 2:
          key = 67;
          break;
        case 3:
          key = 126;
          break;
        default:
          key = 19;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  public RemoteImageCache(ImageLoadListener listener, Context context, ExecutorService executor, ImageStore store, UriLatchTracker index) {
    this.listener = listener;
    this.context = context;
    this.executor = executor;
    this.store = store;
    this.loadTracker = index;

    // The initial task is queued before any submitLoad call, so with a single-thread executor it
    // runs first.
    executor.submit(new RemoteImageCacheTask(this));
  }

  /** The cache of the app's context, loading on its own background thread, with its ResourceManager. */
  public static RemoteImageCache create(Context context) {
    // Each call builds a new single-thread executor and a new ResourceManager.
    return new ResourceManager(context, Executors.newSingleThreadExecutor()).cache;
  }

  public void submitLoad(URI uri, int requestId) {
    executor.submit(new LoadTask(this, uri, requestId));
  }

  final void load(URI uri, int requestId) {
    Bitmap bitmap = null;
    // Only the two schemes checked by isNetworkUri are looked up on disk; other URIs always go to
    // fetchBitmap.
    if (isNetworkUri(uri)) {
      bitmap = readFromDisk(uri);
      if (bitmap != null) {
        loadTracker.markLoaded(uri);
        listener.onImageLoaded(uri, bitmap, requestId);
        return;
      }
    }
    bitmap = fetchBitmap(uri);
    // markLoaded runs even when the fetch yields null, while the listener hears only of successful
    // loads.
    loadTracker.markLoaded(uri);
    if (bitmap != null) {
      listener.onImageLoaded(uri, bitmap, requestId);
    }
  }

  private Bitmap fetchBitmap(URI uri) {
    if (store.isDisabled()) {
      Log.info(TAG, STRINGS[4] + uri);
      return null;
    }
    // A blocked URI waits in awaitLoad, then returns the disk copy, or null if no file exists by
    // then.
    if (loadTracker.isBlocked(uri)) {
      loadTracker.awaitLoad(uri);
      return readFromDisk(uri);
    }

    Bitmap bitmap = null;
    try {
      AppUtils.tagThreadForTraffic();
      URL url = uri.toURL();
      URLConnection urlConnection = url.openConnection();
      // Connect and read each time out after 15000 ms; a timeout is logged at debug level and
      // yields null.
      urlConnection.setConnectTimeout(15000);
      urlConnection.setReadTimeout(15000);
      urlConnection.connect();

      BufferedInputStream bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream());
      byte[] inputBytes = PayloadCodec.readStream(bufferedInputStream);

      // Bytes are written before decoding, so the file exists even when BitmapFactory cannot
      // decode them and returns null.
      writeToDisk(uri, inputBytes);
      bitmap = BitmapFactory.decodeByteArray(inputBytes, 0, inputBytes.length);
    } catch (MalformedURLException e) {
      Log.error(TAG, STRINGS[3], e);
    } catch (SocketTimeoutException e) {
      Log.debug(TAG, STRINGS[5] + uri);
    } catch (IOException e) {
      Log.warn(TAG, STRINGS[2], e);
    }

    return bitmap;
  }

  public Bitmap readFromDisk(URI uri) {
    File file = new File(getCacheDir(context), toFileName(uri));
    // StrictMode disk checks are relaxed for this thread and restored in finally on every path.
    StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
    try {
      if (!file.exists()) {
        return null;
      }
      InputStream inputStream = null;
      try {
        inputStream = new BufferedInputStream(new FileInputStream(file));
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        inputStream.close();
        return bitmap;
      } catch (Exception e) {
        Log.error(TAG, STRINGS[8] + uri, e);
        try {
          if (inputStream != null) {
            inputStream.close();
          }
        } catch (Exception ignore) {
        }
      }
    } finally {
      StrictMode.setThreadPolicy(policy);
    }

    return null;
  }

  public void writeToDisk(URI uri, byte[] data) {
    // If the cache directory does not exist yet, the write fails with only a log line;
    // ensureCacheDir creates the directory.
    File image = new File(getCacheDir(context), toFileName(uri));
    try {
      StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
      try {
        FileOutputStream fileOutputStream = new FileOutputStream(image);
        FileChannel fileChannel = fileOutputStream.getChannel();
        try {
          ByteBuffer buffer = ByteBuffer.wrap(data);
          fileChannel.write(buffer);
        } finally {
          fileChannel.close();
        }
      } finally {
        StrictMode.setThreadPolicy(policy);
      }
    } catch (Exception e) {
      Log.error(TAG, STRINGS[0] + uri, e);
    }
  }

  public boolean contains(URI uri) {
    return new File(getCacheDir(context), toFileName(uri)).exists();
  }

  public boolean isNetworkUri(URI uri) {
    String scheme = uri.getScheme();
    return scheme.equals(STRINGS[6]) || scheme.equals(STRINGS[7]);
  }

  public static File getCacheDir(Context context) {
    StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
    try {
      // Only builds the path; the directory itself is created by ensureCacheDir.
      return new File(context.getFilesDir().getPath(), STRINGS[1]);
    } finally {
      StrictMode.setThreadPolicy(policy);
    }
  }

  final void ensureCacheDir() {
    StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
    try {
      getCacheDir(context).mkdir();
    } finally {
      StrictMode.setThreadPolicy(policy);
    }
  }

  final String toFileName(URI uri) {
    // Only slashes change, e.g. a/b/c.png becomes a_b_c.png, and all other characters stay in the
    // file name.
    return uri.toString().replace('/', '_');
  }

  public void retainOnly(Set<URI> uris) {
    executor.submit(new ImageCacheCleanupTask(this, uris));
  }

}
