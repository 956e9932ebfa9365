/*
 * Serves "{}" as metadata from a loopback BackendStub, passes its URLs to ExampleActivity through
 * the intent, and runs the Activity from create to stop. The main looper is idled after each step,
 * and the SDK's threads get time to work between the later steps. The test prints the SDK's thread
 * names after create and, at the end, every request the server recorded; it stops the server in
 * finally even when a step fails.
 */
package com.apptimize.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.apptimize.stubs.BackendStub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the backend stand-in on loopback, runs ExampleActivity through its lifecycle under Robolectric and
 * prints what the stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void runExample() throws Exception {
        BackendStub stub = BackendStub.start();
        try {
            // The path matches the metadata URL in the intent, so the SDK's GET finds this body
            // instead of a 404.
            stub.putMetadata("/metadata/example-app-key", "{}");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                    .putExtra(ExampleActivity.EXTRA_SERVER_URL, stub.wsUrl())
                    .putExtra(ExampleActivity.EXTRA_METADATA_URL, stub.url() + "/metadata/example-app-key");
            // Built from the intent, so getIntent in onCreate returns the two extras.
            ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class, intent);
            step("create", controller::create);
            System.out.println("example: SDK threads " + sdkThreads());
            step("start", controller::start);
            step("resume", controller::resume);
            // Waits three seconds after resume, one after pause and half a second after stop, so
            // the requests the SDK makes have time to reach the server before they are read.
            settle(3000);
            step("pause", controller::pause);
            settle(1000);
            step("stop", controller::stop);
            settle(500);
            List<String> requests = stub.requests();
            System.out.println("stand-in received " + requests.size() + " requests:");
            for (String line : requests) {
                System.out.println("stand-in: " + line);
            }
        } finally {
            stub.stop();
        }
    }

    /** runs one lifecycle step and what it posts to the main thread; prints what it threw */
    private static void step(String name, Runnable step) {
        try {
            step.run();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("example: lifecycle " + name);
        } catch (RuntimeException e) {
            // Only a RuntimeException is caught and printed, so the later steps still run and the
            // output shows which step threw.
            System.out.println("example: lifecycle " + name + " threw " + e);
        }
    }

    private static List<String> sdkThreads() {
        List<String> names = new ArrayList<String>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only live threads whose names start with "sdk-" are listed; sorting makes the
            // printed list independent of the map's order.
            if (thread.isAlive() && thread.getName().startsWith("sdk-")) {
                names.add(thread.getName());
            }
        }
        Collections.sort(names);
        return names;
    }

    /** lets the SDK's threads work for a while, running what they post to the main thread */
    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
