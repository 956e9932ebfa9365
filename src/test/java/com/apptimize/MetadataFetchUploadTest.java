/*
 * Drives the SDK's metadata fetch, its retry and its polling, and the results upload against the
 * BackendStub HTTP server. Attempts are proven by counting the request lines the stub records,
 * such as "GET /missing". The stub and the SDK are shared by every test in the JVM, so these
 * counts are totals that can rise from one assertion to the next. Background work is awaited in
 * one of two ways: by polling the request log with a timeout, or by SdkTestSupport.settle. Queue
 * contents are read through tasks posted to the Dispatcher, so each read runs on the thread that
 * writes the queue.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Metadata fetch at setup, its retry and polling, and the results upload, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MetadataFetchUploadTest {
    /**
     * Runs each task on the calling thread, so sync() has made all its attempts before it returns
     * and the counts can be checked at once without waiting.
     */
    private static final Executor NOW = new Executor() {
        @Override
        public void execute(Runnable task) {
            task.run();
        }
    };

    @Test
    public void setupFetchesMetadataThenThePollFetchesAgain() throws Exception {
        SdkTestSupport.setUp();
        // Matches the stub's request-log format exactly: method, one space, then path.
        String get = "GET " + SdkTestSupport.METADATA_PATH;
        // nothing is served at setup: the first attempt fails and is retried once
        waitFor(get, 2);

        // ExperimentDefinition.parse refuses this body ("" keys): the SDK goes on with the state it had
        SdkTestSupport.stub.putMetadata(SdkTestSupport.METADATA_PATH, "{\"\":4}");
        ExperimentManager manager = Apptimize.engine.getExperimentManager();
        Experiment before = manager.getCurrentState();
        // This manager asks the same metadata path and is the one the uploader polls through, so
        // its fetches are the third and fourth requests awaited below.
        SessionManager session = new SessionManager(Apptimize.client, manager,
                Collections.singletonList(SdkTestSupport.stub.url() + SdkTestSupport.METADATA_PATH), ExecutorHolder.background);
        // A private scheduler lets shutdownNow in the finally block stop the polling without
        // touching the SDK's own executors. Otherwise fetches would keep arriving while later
        // tests count requests.
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        try {
            new EventUploader(session, Apptimize.client, executor, 100).start();
            // Two requests came from setup, so reaching a total of 4 means at least two fetches
            // were made by polling.
            waitFor(get, 4);
        } finally {
            executor.shutdownNow();
        }
        // assertSame, not assertEquals: it proves the rejected body did not install any new state
        // object, not even an equal one.
        assertSame(before, manager.getCurrentState());
        assertEquals(0, Apptimize.getTestInfo().size());
        // nothing was processed: the setup latch is still up
        assertEquals(1, Apptimize.metadataProcessed.getCount());
    }

    @Test
    public void fetchIsRetriedOnceUnlessAJsonAnswerArrives() throws Exception {
        SdkTestSupport.setUp();
        String base = SdkTestSupport.stub.url();
        SdkTestSupport.stub.putImage("/text", "not json".getBytes(StandardCharsets.UTF_8));
        SdkTestSupport.stub.putMetadata("/ok", "{}");
        ExperimentManager manager = Apptimize.engine.getExperimentManager();

        // No body is stored under /missing, so every request to it fails. Two requests means one
        // attempt plus one retry.
        SessionManager missing = new SessionManager(Apptimize.client, manager, Collections.singletonList(base + "/missing"), NOW);
        missing.sync();
        assertFalse(missing.received);
        assertEquals(2, count("GET /missing"));

        // /text is served as raw image bytes that are not JSON, so it counts as a failed answer
        // and is retried just like a missing path.
        SessionManager text = new SessionManager(Apptimize.client, manager, Collections.singletonList(base + "/text"), NOW);
        text.sync();
        assertFalse(text.received);
        assertEquals(2, count("GET /text"));

        // every URL is asked once per attempt; one JSON answer is enough
        SessionManager both = new SessionManager(Apptimize.client, manager, Arrays.asList(base + "/missing", base + "/ok"), NOW);
        both.sync();
        assertTrue(both.received);
        // The total is 3: two requests from the first manager plus one from this manager's only
        // attempt. Because /ok answered with JSON in that same attempt, no retry followed.
        assertEquals(3, count("GET /missing"));
        assertEquals(1, count("GET /ok"));
    }

    @Test
    public void queuedResultsArePostedOnFlushAndDeletedOnlyAfterSuccess() throws Exception {
        SdkTestSupport.setUp();
        final ExperimentManager manager = Apptimize.engine.getExperimentManager();
        String dead;
        // Port 0 lets the system pick a free port. Closing the socket at once leaves a loopback
        // address with nothing listening, so uploads sent there fail.
        ServerSocket socket = new ServerSocket(0);
        try {
            dead = "http://127.0.0.1:" + socket.getLocalPort() + "/results";
        } finally {
            socket.close();
        }
        String results = SdkTestSupport.stub.url() + "/results";

        // metadata whose upload target cannot be reached: the results stay queued
        enroll(manager, 1, Collections.singletonList(dead));
        Apptimize.track("j9-kept");
        SdkTestSupport.settle();
        manager.uploader.flush();
        SdkTestSupport.settle();
        int queued = pending(manager);
        // The check is ">= 1", not "== 1", because the queue can also hold entries recorded by
        // setup or by earlier tests besides j9-kept.
        assertTrue(queued >= 1);
        assertTrue(SdkTestSupport.stub.posted().isEmpty());

        // an answer other than 2xx keeps them as well
        final List<List<JSONObject>> batch = new ArrayList<List<JSONObject>>();
        // loadPending runs on the Dispatcher thread. The list is read only after settle has waited
        // for this task.
        Dispatcher.submit(new BaseRunnable() {
            @Override
            public void run() {
                batch.add(manager.eventQueue.loadPending());
            }
        });
        SdkTestSupport.settle();
        // Reading the response code before handing over the connection makes sure the 404 has been
        // received. uploadPending then works from a finished non-2xx answer.
        HttpURLConnection notFound = (HttpURLConnection) new URL(SdkTestSupport.stub.url() + "/none").openConnection();
        assertEquals(404, notFound.getResponseCode());
        manager.eventQueue.uploadPending(batch.get(0), notFound);
        SdkTestSupport.settle();
        // An unchanged count means the batch was not deleted after the 404.
        assertEquals(queued, pending(manager));

        // newer metadata names a target that answers: the queue is posted there and emptied
        enroll(manager, 2, Arrays.asList(dead, results));
        manager.uploader.flush();
        SdkTestSupport.settle();
        List<String> posted = SdkTestSupport.stub.posted();
        assertEquals(1, posted.size());
        JSONObject body = new JSONObject(posted.get(0));
        // Searches the serialized events array rather than parsing each entry. This relies on
        // JSONObject writing `"name":"j9-kept"` with no spaces.
        assertTrue(body.getJSONArray("events").toString().contains("\"name\":\"j9-kept\""));
        assertEquals(0, pending(manager));

        // an upload due later is replaced by one asked for now
        Uploader later = new Uploader(Apptimize.client.getWorker().getExecutor(), 60000);
        later.attach(manager);
        Apptimize.track("j9-later");
        later.onDataChanged();
        SdkTestSupport.settle();
        assertEquals(1, SdkTestSupport.stub.posted().size());
        later.scheduleUpload();
        SdkTestSupport.settle();
        assertEquals(2, SdkTestSupport.stub.posted().size());
        assertTrue(SdkTestSupport.stub.posted().get(1).contains("j9-later"));
        // Stops this extra uploader so that its delayed upload cannot post while later tests are
        // counting.
        later.shutdown();
    }

    /** hands in-memory metadata to the manager the way ResponseHandlerRunnable does with a parsed document */
    private static void enroll(ExperimentManager manager, int sequence, List<String> uploadTargets) {
        Experiment before = manager.getCurrentState();
        // Only sequence and uploadTargets vary between calls. Every other part of the definition
        // is empty.
        ExperimentDefinition definition = new ExperimentDefinition(4, "j9", sequence, new ArrayList<String>(), uploadTargets,
                new Audience(new ArrayList<Condition>()), new Variants(new ArrayList<Condition>()), new ArrayList<Filter>(),
                new ArrayList<Page>(), new ArrayList<Style>(), new ArrayList<Element>());
        try {
            manager.enrollWithCallback(definition, "hash", null, new SessionResumeTask(null));
        } catch (NullPointerException e) {
            // StateManager.saveState: binding stays null (its methods are looked up by the hidden name "")
        }
        // The state object has been replaced, which shows that enrollWithCallback installed the
        // new definition before the caught exception.
        assertNotSame(before, manager.getCurrentState());
    }

    private static int pending(final ExperimentManager manager) {
        // The one-element array lets the anonymous task hand its result back to the caller. settle
        // returns only after the task has run, so count[0] is set by the time it is read.
        final int[] count = new int[1];
        Dispatcher.submit(new BaseRunnable() {
            @Override
            public void run() {
                count[0] = manager.eventQueue.pendingCount();
            }
        });
        SdkTestSupport.settle();
        return count[0];
    }

    private static int count(String line) {
        int n = 0;
        for (String request : SdkTestSupport.stub.requests()) {
            // Only exact whole-line matches count, so a path with a query string or a request with
            // another method is not counted.
            if (request.equals(line)) {
                n++;
            }
        }
        return n;
    }

    private static void waitFor(String line, int times) throws InterruptedException {
        // Polls every 20 ms for up to 10 s. It stops as soon as the count reaches the target, so
        // the final check uses >= in case more requests have arrived by then.
        long end = System.currentTimeMillis() + 10000;
        while (count(line) < times && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // On failure the message lists the whole request log, which shows what was asked instead.
        assertTrue(line + " x" + times + ": " + SdkTestSupport.stub.requests(), count(line) >= times);
    }
}
