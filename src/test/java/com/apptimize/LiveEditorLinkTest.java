/*
 * Drives the live-editor WebSocket link through the shared BackendStub. It covers opening on
 * resume, the three session messages, a queued notice replayed after a reconnect, screenshot
 * capture with skipping of unchanged pictures, and the link dropping on a bad message and closing
 * on disable. It reuses ViewChangesLifecycleTest's show, step, await and tracker helpers. The
 * stub's record of requests and editor messages keeps growing across actions, so each check counts
 * entries before and after an action instead of reading absolute totals. t3 disables the SDK,
 * which is why it must run last.
 */
package com.apptimize;

import static com.apptimize.ViewChangesLifecycleTest.await;
import static com.apptimize.ViewChangesLifecycleTest.show;
import static com.apptimize.ViewChangesLifecycleTest.step;
import static com.apptimize.ViewChangesLifecycleTest.tracker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.apptimize.ViewChangesLifecycleTest.ScreenActivity;
import com.apptimize.stubs.BackendStub;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The live-editor link and the screenshots sent over it, read from the stand-in's record (the SDK's server URL is its
 * WebSocket address); the link opens when an Activity resumes (see ViewChangesLifecycleTest for the lifecycle). Every
 * key of the link's messages is a hidden "" name: each message carries one {"": value}, the value written last.
 * The tests run in name order: disabling the SDK is last.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LiveEditorLinkTest {

    @Before
    public void setUp() {
        SdkTestSupport.setUp();
        ViewChangesLifecycleTest.joinApplication();
    }

    @After
    public void tearDown() {
        // Stopping every activity keeps the next test's resume count and link state independent of
        // this one.
        ViewChangesLifecycleTest.stopAll();
    }

    private static int count(List<String> lines, String line) {
        return Collections.frequency(lines, line);
    }

    private static int closes(BackendStub stub) {
        // The list's toString ends with "]", so split returns one piece more than the number of
        // "WS close" entries; the tests only compare increases, so the extra one cancels out.
        return stub.requests().toString().split("WS close").length;
    }

    private static List<JSONObject> screenshots() {
        List<JSONObject> shots = new ArrayList<JSONObject>();
        for (String message : SdkTestSupport.stub.editorMessages()) {
            try {
                // Messages whose top-level value is not an object, such as the session's plain
                // string, are skipped; unparseable JSON fails the test.
                JSONObject body = new JSONObject(message).optJSONObject("");
                if (body != null && "screenshot".equals(body.optString("type"))) {
                    shots.add(body);
                }
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }
        return shots;
    }

    @Test
    public void t1_linkOpensOnResumeAndReconnectsOnAMessageReplayingItsQueue() throws Exception {
        final BackendStub stub = SdkTestSupport.stub;
        ApptimizeVar.createString("greeting", "hello");
        final SyncManager link = Apptimize.engine.getSyncManager();
        // These are baselines, because earlier tests leave their own opens and messages in the
        // stub's record.
        final int opens = count(stub.requests(), "WS open /");
        final int sent = stub.editorMessages().size();
        show(ScreenActivity.class);
        await("link opened", () -> count(stub.requests(), "WS open /") == opens + 1);
        // Three messages make up the session: the app key, an empty string, and the variable list
        // that includes the "greeting" variable created above.
        await("session sent", () -> stub.editorMessages().size() >= sent + 3);
        List<String> session = stub.editorMessages().subList(sent, sent + 3);
        assertEquals("{\"\":{\"appKey\":\"" + SdkTestSupport.APP_KEY + "\"}}", session.get(0));
        assertEquals("{\"\":\"\"}", session.get(1));
        assertEquals("{\"name\":\"greeting\",\"type\":\"string\",\"value\":\"hello\"}",
                new JSONObject(session.get(2)).getJSONArray("").getJSONObject(0).toString());

        // the link is not marked ready (that message type is one of the hidden names), so a notice waits in the queue
        link.sendNotice("note");
        // settle gives the queue a chance to flush, so the absence check below is meaningful.
        SdkTestSupport.settle();
        assertFalse(stub.editorMessages().contains("{\"\":{\"\":\"note\"}}"));

        // a message whose type (read under "") is not "" matches no branch: the link reconnects and replays the queue
        final int closes = closes(stub);
        stub.sendToEditor("{\"\":\"reload\"}");
        await("link reopened", () -> count(stub.requests(), "WS open /") == opens + 2);
        await("queue replayed", () -> stub.editorMessages().contains("{\"\":{\"\":\"note\"}}"));
        await("old link closed", () -> closes(stub) > closes);
        // The app-key message appears once for each open, so the reconnect sent a new session.
        assertEquals(2, count(stub.editorMessages(), session.get(0)));
        assertTrue(link.isConnected());
    }

    /** runs the main thread and the capture thread until both are idle; returns the last screenshot sent, once recorded */
    private static JSONObject lastScreenshot() throws Exception {
        // The capture executor is read reflectively. Submitting a no-op and waiting for it proves
        // that earlier capture work has finished. Two rounds cover work that hops from the main
        // thread to the capture thread and back.
        ScheduledExecutorService capture = ReflectionHelpers.getField(tracker().editorFacade, "background");
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            capture.submit(() -> null).get(10, TimeUnit.SECONDS);
        }
        final int sequence = tracker().editorFacade.sequenceNumber;
        // The trailing comma keeps a sequence such as 1 from matching 12.
        await("screenshot " + sequence + " recorded", () -> screenshots().toString().contains("\"sequence\":" + sequence + ","));
        List<JSONObject> shots = screenshots();
        return shots.get(shots.size() - 1);
    }

    @Test
    public void t2_screenshotsCarryTheHierarchyAndAnUnchangedPictureIsSkipped() throws Exception {
        ScreenActivity screen = show(ScreenActivity.class).get();
        await("link open", Apptimize.engine.getSyncManager()::isConnected);
        tracker().lifecycle.onActivityResumed(screen);
        JSONObject shot = lastScreenshot();
        // Only the first two bytes of the decoded image are checked.
        byte[] jpeg = Base64.getDecoder().decode(shot.getString("image"));
        assertEquals(0xFF, jpeg[0] & 0xFF);
        assertEquals(0xD8, jpeg[1] & 0xFF);
        // one tree per tracked root (here the activity); ViewNode describes a view under hidden "" keys and then
        // reads its properties back under "", which fails, so each tree is sent as {}
        assertEquals("[{}]", shot.getJSONArray("hierarchy").toString());
        int sequence = shot.getInt("sequence");
        int count = screenshots().size();

        // a scroll asks for a picture without the hierarchy: the picture is unchanged, so nothing is sent
        ReflectionHelpers.callInstanceMethod(screen.getWindow().getDecorView().getViewTreeObserver(), "dispatchOnScrollChanged");
        // The sequence number is unchanged and no message was added, which shows the identical
        // picture was not sent.
        assertEquals(sequence, lastScreenshot().getInt("sequence"));
        assertEquals(count, screenshots().size());

        // the screen is laid out again: a new screenshot with the hierarchy, with the next number
        screen.layout.addView(new TextView(screen));
        // Advancing the main looper by 50 ms lets the relayout run, along with the capture it
        // triggers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        shot = lastScreenshot();
        assertEquals(sequence + 1, shot.getInt("sequence"));
        assertTrue(shot.has("hierarchy"));
    }

    @Test
    public void t3_aMessageDropsTheLinkAndRefreshesViewsAndDisableClosesIt() throws Exception {
        final BackendStub stub = SdkTestSupport.stub;
        final SyncManager link = Apptimize.engine.getSyncManager();
        final ActivityController<ScreenActivity> controller = show(ScreenActivity.class);
        final ScreenActivity screen = controller.get();
        await("link open", link::isConnected);
        // A single change sets the title text to "Welcome", with no value maps; the resume that
        // follows applies it.
        tracker().clock.update(Collections.singletonList(new ConfigSet(
                Collections.singletonList(ViewChangesLifecycleTest.change(screen.title, "text", "Welcome")),
                Collections.<ValueMap>emptyList())));
        tracker().lifecycle.onActivityResumed(screen);
        SdkTestSupport.settle();
        assertEquals("Welcome", screen.title.getText().toString());

        // type "" (no "" key): ExperimentManager.resetState throws (StateManager's binding is looked up by "" names),
        // the WebSocket library drops the link, and its close refreshes the views from the store, which has no changes
        stub.sendToEditor("{}");
        await("link dropped", () -> !link.isConnected());
        // contentEquals compares against the TextView's CharSequence without converting it first.
        await("views refreshed", () -> "Hello".contentEquals(screen.title.getText()));

        // it opens again when an Activity resumes; disabling the SDK closes it
        final int closes = closes(stub);
        // Pausing and then resuming the same activity gives the resume that reopens the link.
        step(controller::pause);
        step(controller::resume);
        await("link reopened", link::isConnected);
        Apptimize.disable();
        await("link closed", () -> !link.isConnected());
        await("close recorded", () -> closes(stub) > closes);
    }
}
