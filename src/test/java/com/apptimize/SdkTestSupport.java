/*
 * Provides the one SDK set-up shared by a test JVM and a way to wait for its threads. setUp starts
 * the BackendStub and calls Apptimize.setup pointed at it. settle queues a marker task behind all
 * work already submitted to the Dispatcher, waits for it, then runs the main looper.
 */
package com.apptimize;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.apptimize.stubs.BackendStub;

import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

/**
 * Sets the SDK up once per test JVM (each test class runs in its own JVM) against the backend stand-in,
 * and lets the SDK's threads and the main looper finish their work.
 */
final class SdkTestSupport {
    static final String APP_KEY = "test-app-key";
    static final String METADATA_PATH = "/metadata/" + APP_KEY;
    static BackendStub stub;

    private SdkTestSupport() {
    }

    /** starts the stand-in and sets the SDK up against it, once */
    static synchronized void setUp() {
        // The static stub doubles as the "already set up" flag. Together with synchronized, this
        // stops a second setup, even when several threads call.
        if (stub != null) {
            return;
        }
        stub = BackendStub.start();
        Properties properties = new Properties();
        properties.setProperty("", stub.wsUrl());
        Apptimize.setup(RuntimeEnvironment.getApplication(), APP_KEY, new ApptimizeOptions()
                .setProperties(properties)
                .setMetadataUrls(Collections.singletonList(stub.url() + METADATA_PATH)));
        settle();
    }

    /** waits until the SDK thread has run what was queued before, then runs what it posted to the main thread */
    static void settle() {
        final CountDownLatch done = new CountDownLatch(1);
        Dispatcher.submit(new BaseRunnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        try {
            // If the marker task has not run within 10 s, settle goes on anyway instead of
            // failing. The caller's assertions then see whatever state there is.
            done.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Runs the tasks the SDK thread posted to the main looper while it worked.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
