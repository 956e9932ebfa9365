/*
 * Lets threads wait until a URI's resource has been loaded. awaitLoad gets or creates one
 * CountDownLatch per URI under the object lock, and markLoaded records the URI as completed,
 * removes its latch and counts it down to release the waiters. store writes data through the
 * manager's cache and marks the URI loaded via the manager's loadTracker. flushPending trims the
 * cache to the completed URIs.
 */
package com.apptimize;

import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class UriLatchTracker {
   private static final String[] messages;

   final ResourceManager manager;
   /**
    * Holds one latch per URI that is still awaited; markLoaded removes it, so later waiters create
    * a new latch that starts at zero.
    */
   private final Map<URI, CountDownLatch> latches;
   /**
    * This set only grows within this class, and it decides whether a new latch starts at zero or
    * one.
    */
   private final Set<URI> completed;

   // Strings are XOR-encoded with a repeating five-value key.
   static {
      String[] encoded = {"", "", ""};
      String[] decoded = new String[encoded.length];
      for (int index = 0; index < encoded.length; index++) {
         char[] chars = encoded[index].toCharArray();
         for (int position = 0; position < chars.length; position++) {
            int key;
            switch (position % 5) {
               case 0:
                  key = 84;
                  break;
               case 1:
                  key = 35;
                  break;
               case 2:
                  key = 34;
                  break;
               case 3:
                  key = 63;
                  break;
               default:
                  key = 64;
                  break;
            }
            chars[position] = (char) (chars[position] ^ key);
         }
         decoded[index] = new String(chars).intern();
      }
      messages = decoded;
   }

   UriLatchTracker(ResourceManager manager) {
      this.manager = manager;
      this.latches = new HashMap<>();
      this.completed = new HashSet<>();
   }

   public boolean isBlocked(URI uri) {
      return !this.manager.isEnabled();
   }

   /**
    * Blocks until the given URI has been marked as loaded.
    */
   public void awaitLoad(URI uri) {
      int flag = ResourceManager.bailOutFlag;
      CountDownLatch latch;
      synchronized (this) {
         latch = this.latches.get(uri);
         if (latch == null) {
            // Example: a URI marked loaded before anyone waits gets a latch with count 0, so the
            // wait loop below is skipped entirely.
            latch = new CountDownLatch(this.completed.contains(uri) ? 0 : 1);
            this.latches.put(uri, latch);
         }
      }
      Log.debug(ResourceManager.TAG, messages[0] + uri);
      // Looping on getCount instead of awaiting once lets an interrupted wait start again while
      // flag is zero.
      while (latch.getCount() != 0L) {
         try {
            latch.await();
            continue;
         } catch (InterruptedException e) {
            Log.warn(ResourceManager.TAG, messages[1], e);
            if (flag == 0) {
               continue;
            }
         }
         break;
      }
   }

   public void markLoaded(URI uri) {
      int flag = ResourceManager.bailOutFlag;
      CountDownLatch latch;
      synchronized (this) {
         // Recording completion and taking the latch under the same lock as awaitLoad means a
         // waiter either finds this latch or sees the URI as completed, so no latch is created
         // after release and left at one.
         this.completed.add(uri);
         latch = this.latches.get(uri);
         this.latches.remove(uri);
      }
      if (latch != null) {
         // Counting down outside the lock is enough, because the latch has already been taken out
         // of the map.
         latch.countDown();
      }
      Log.debug(ResourceManager.TAG, messages[2] + uri);
      if (flag != 0) {
         BaseRunnable.toggled = !BaseRunnable.toggled;
      }
   }

   void store(URI uri, byte[] data) {
      // Data is written only for URIs the cache already holds or when the manager caches
      // everything; otherwise the data is dropped and the URI is not marked loaded.
      if (this.manager.cache.contains(uri) || this.manager.shouldCacheAll()) {
         this.manager.cache.writeToDisk(uri, data);
         this.manager.loadTracker.markLoaded(uri);
      }
   }

   private void flushPending() {
      if (this.manager.isEnabled() || this.manager.session != null && this.manager.session.isActive()) {
         this.manager.cache.retainOnly(this.completed);
      }
   }

   /**
    * This static entry point lets code outside the class run flushPending.
    */
   static void callFlushPending(UriLatchTracker tracker) {
      tracker.flushPending();
   }
}
