/*
 * Drives marked and unmarked screens built in code through Robolectric's Activity lifecycle and
 * checks what the SDK's tracker does with them: it applies and restores view property changes,
 * reports hooked taps and new children, tracks dialogs and popups, refreshes on resume and pauses
 * the editor link in the background. Each test starts from SdkTestSupport.setUp and
 * joinApplication, then shows screens with show, which itself passes the resume to the tracker's
 * LifecycleBridge. The tests give the tracker's clock config sets built with change, report hooked
 * calls after the real call with hooked, and read the event store back with count. Work the SDK
 * started is waited out by step, quiesce and await, which also idle the main looper; tearDown
 * stops every screen still in shown.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toolbar;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Visual changes, taps and hooks, and the Activity lifecycle, on Activities built in code, against the SDK that
 * SdkTestSupport set up. Two hidden ("") names shape these runs:
 * - ExperimentManager looks up its pending-count method by the name "": its MethodInvoker stays null, so each Activity
 *   resume, pause and stop ends in a NullPointerException in the SDK's Activity listener (after the editor link and
 *   the event queue were served) and the Application's later callbacks, the tracker's LifecycleBridge among them, are
 *   not called: the tests call the bridge as the Application would.
 * - Metadata cannot carry view changes (all keys are ""): the tests give the tracker's clock the config sets that
 *   ExperimentManager.getActiveExperiments would return, with paths from the tracker's own nodes.
 * The JVM hook backend cannot hook: a hooked call is dispatched through DebugFlags.invokeHooked, which a backend calls
 * (through Invoker) after the method returned.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewChangesLifecycleTest {

    /** an app screen built in code, not marked for the SDK */
    public static class PlainActivity extends Activity {
        LinearLayout layout;
        TextView title;
        Button buy;
        ProgressBar progress;
        ListView list;
        ArrayAdapter<String> items;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            title = new TextView(this);
            title.setText("Hello");
            buy = new Button(this);
            buy.setText("Buy");
            // The horizontal style makes the bar determinate. An indeterminate ProgressBar ignores
            // setProgress, so the change of progress to 40 would not show, and the untouched bar
            // reads 0, the original the first test expects back.
            progress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
            list = new ListView(this);
            // The items are copied into an ArrayList because a test adds "c" later; on the
            // fixed-size list of Arrays.asList, ArrayAdapter.add would throw
            // UnsupportedOperationException.
            items = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>(Arrays.asList("a", "b")));
            list.setAdapter(items);
            layout.addView(title);
            layout.addView(buy);
            layout.addView(progress);
            layout.addView(list);
            setContentView(layout);
        }
    }

    /** the same screen, marked as the production-mode filter (AppUtils.isExplicitlyEnabled) asks */
    @ApptimizeExplicitlyEnabled
    public static class ScreenActivity extends PlainActivity {
    }

    /**
     * Controllers of screens that were shown and not yet stopped. The field is static so that the
     * static helpers show and stop can reach it, and tearDown empties it after every test.
     */
    private static final List<ActivityController<?>> shown = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() {
        SdkTestSupport.setUp();
        joinApplication();
    }

    /** the Activity callbacks of the Application that the SDK was set up with (Robolectric makes one per test) */
    static List<?> sdkCallbacks() {
        // Reads two fields by reflection: the Application that lifecycleSource holds, then that
        // Application's list of registered Activity callbacks, where tracker() finds the bridge
        // and which joinApplication copies.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(Apptimize.lifecycleSource, "application"), "mActivityLifecycleCallbacks");
    }

    /** as in an app (one Application per process), the SDK hears this test's Activities */
    static void joinApplication() {
        Application current = RuntimeEnvironment.getApplication();
        // When this test's Application is the one the SDK holds, its callbacks are already
        // registered, and registering them again would deliver every Activity event twice.
        if (current != ReflectionHelpers.getField(Apptimize.lifecycleSource, "application")) {
            for (Object callback : sdkCallbacks()) {
                current.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) callback);
            }
        }
    }

    @After
    public void tearDown() {
        stopAll();
    }

    static void stopAll() {
        // Iterates over a copy because stop removes the controller from shown, which would break
        // an iterator over shown itself.
        for (ActivityController<?> controller : new ArrayList<ActivityController<?>>(shown)) {
            stop(controller);
        }
    }

    static ActivityTracker tracker() {
        for (Object callback : sdkCallbacks()) {
            if (callback instanceof LifecycleBridge) {
                return ((LifecycleBridge) callback).tracker;
            }
        }
        throw new AssertionError("setup registered no ActivityTracker");
    }

    /** waits until the condition holds, running what the SDK posts to the main thread meanwhile */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for at most 10 seconds. Each round idles the main looper, because
        // under Robolectric a task the SDK posts there waits until the test runs it, and a
        // condition that depends on that task would never come true.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting: " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** one lifecycle step of the app; the SDK's Activity listener then throws (see the class comment) */
    static void step(Runnable step) {
        try {
            // Only the NullPointerException is caught: any other exception from the step fails the
            // test, and quiesce runs only after a normal return or the caught exception.
            step.run();
        } catch (NullPointerException pendingCountInvokerNotFound) {
            // expected
        }
        quiesce();
    }

    /** lets the SDK finish what a step started, up to the tracker rebuilding its clock from the store */
    static void quiesce() {
        try {
            SdkTestSupport.settle();
            // Waits until the background pool has no running and no queued task.
            await("dispatch pool idle", () -> ExecutorHolder.background.getActiveCount() == 0 && ExecutorHolder.background.getQueue().isEmpty());
            // A no-op marker task: its get returns once TaskDispatcher has run it and throws after
            // 10 seconds. A timeout, an interruption or a failed wait all become an
            // AssertionError, so the test fails at this step.
            FutureTask<Void> marker = new FutureTask<Void>(() -> null);
            TaskDispatcher.dispatch(ViewChangesLifecycleTest.class.getSimpleName(), marker);
            marker.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        SdkTestSupport.settle();
    }

    /** the Activity created, started, resumed and shown, then resumed for the tracker as the Application would */
    static <T extends Activity> ActivityController<T> show(Class<T> type) {
        // Create and start run outside step, since only resume, pause and stop end in the
        // listener's exception.
        final ActivityController<T> controller = Robolectric.buildActivity(type).create().start();
        step(controller::resume);
        // visible() attaches the content view to a window before the tracker hears of the resume,
        // so the tracker is handed a screen whose views are attached.
        controller.visible();
        tracker().lifecycle.onActivityResumed(controller.get());
        quiesce();
        shown.add(controller);
        return controller;
    }

    static void stop(ActivityController<?> controller) {
        // Removed before the steps so that tearDown does not stop the screen a second time if a
        // step fails. Pause comes before stop, the order Android uses.
        shown.remove(controller);
        step(controller::pause);
        step(controller::stop);
    }

    /** a stored change of a view property, with the path that the tracker's node of the view has */
    static Variant change(View view, String property, Object value) throws JSONException {
        // The view needs a tracked node, or findInfo gives null and this throws. For example,
        // change(title, "text", "Welcome") stores
        // {"id":7,"key":"text","value":"Welcome","path":[the title's tracking paths]}; every
        // change here carries the same id 7.
        return new EntryVariant(new JSONObject().put("id", 7).put("key", property).put("value", value)
                .put("path", TargetId.toJsonArray(tracker().eventDispatcher.findInfo(view).getTrackingPaths())));
    }

    /** what a hook backend reports after a hooked method returned */
    static void hooked(Object self, Method method, Object... args) {
        // invokeHooked takes exactly eight arguments, and Arrays.copyOf pads the given ones with
        // null. performClick, with no arguments, passes eight nulls; the three arguments of
        // addView fill a[0] to a[2]; a ninth argument would be dropped.
        Object[] a = Arrays.copyOf(args, 8);
        DebugFlags.invokeHooked(self, method, a[0], a[1], a[2], a[3], a[4], a[5], a[6], a[7]);
        SdkTestSupport.settle();
    }

    /** the entries of the event store (as the upload reads them) of that type, and name unless null */
    static int count(String type, String name) {
        final ExperimentManager manager = Apptimize.engine.getExperimentManager();
        // The pending entries are read by a task submitted to Dispatcher and awaited for at most
        // 10 seconds; a timeout or failure becomes an AssertionError.
        FutureTask<List<JSONObject>> read = new FutureTask<List<JSONObject>>(() -> manager.eventQueue.loadPending());
        Dispatcher.submit(read);
        int count = 0;
        try {
            for (JSONObject entry : read.get(10, TimeUnit.SECONDS)) {
                // optString gives "" for a missing key, so an entry without a "type" never counts.
                // A null name counts every entry of the type, as in count("enrolled_tests", null).
                count += type.equals(entry.optString("type")) && (name == null || name.equals(entry.optString("name"))) ? 1 : 0;
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return count;
    }

    @Test
    public void changesApplyOnResumeOutlastTheAppsOwnSetAndResetRestoresOriginals() throws Exception {
        ScreenActivity screen = show(ScreenActivity.class).get();
        // getTextSize returns pixels, and a textSize of 20 is expected as 20 scaled pixels: with a
        // scaled density of 2, that is 40 pixels, within 1 pixel.
        float scaledDensity = screen.getResources().getDisplayMetrics().scaledDensity;
        float appTextSize = screen.title.getTextSize();
        tracker().clock.update(Collections.singletonList(new ConfigSet(Arrays.asList(change(screen.title, "text", "Welcome"),
                change(screen.title, "textSize", 20), change(screen.progress, "progress", 40)), Collections.<ValueMap>emptyList())));
        tracker().lifecycle.onActivityResumed(screen);
        SdkTestSupport.settle();
        assertEquals("Welcome", screen.title.getText().toString());
        assertEquals(20 * scaledDensity, screen.title.getTextSize(), 1f);
        assertEquals(40, screen.progress.getProgress());

        // the app sets the text itself: the hook on the setter keeps the app's text as the original, the change stays
        screen.title.setText("From the app");
        // By the time the report arrives, the app's setText has already replaced "Welcome"; the
        // next assertion expects "Welcome" again.
        hooked(screen.title, TextView.class.getMethod("setText", CharSequence.class), "From the app");
        assertEquals("Welcome", screen.title.getText().toString());

        // the changes are gone: the originals come back
        tracker().clock.update(Collections.<ConfigSet>emptyList());
        tracker().lifecycle.onActivityResumed(screen);
        SdkTestSupport.settle();
        // Restores the app's last text, not "Hello" from onCreate. The size returns to
        // appTextSize, read before any change, and the progress returns to the bar's initial 0.
        assertEquals("From the app", screen.title.getText().toString());
        assertEquals(appTextSize, screen.title.getTextSize(), 1f);
        assertEquals(0, screen.progress.getProgress());
    }

    @Test
    public void hookedTapsDialogsPopupsAndNewChildrenReachTheTrackedNodes() throws Exception {
        // DebugFlags.isReady is expected to be false, so only the test's own hooked calls report
        // anything.
        assertFalse(DebugFlags.isReady());
        ActivityTracker tracker = tracker();
        ScreenActivity screen = show(ScreenActivity.class).get();
        // a view action on the button; its start trigger is the hidden "" name, which an action without trigger has
        JSONObject action = new JSONObject().put("event", "buyTapped")
                .put("path", TargetId.toJsonArray(tracker.eventDispatcher.findInfo(screen.buy).getTrackingPaths()));
        tracker.clock.update(Collections.singletonList(new ConfigSet(Collections.<Variant>emptyList(),
                Collections.singletonList(new ValueMap(action)))));
        tracker.lifecycle.onActivityResumed(screen);
        SdkTestSupport.settle();

        // A real click alone must leave no buyTapped event in the store; only the hooked report of
        // performClick adds exactly one typed_event.
        screen.buy.performClick();
        SdkTestSupport.settle();
        assertEquals("without a backend nothing reports the tap", 0, count("typed_event", "buyTapped"));
        hooked(screen.buy, View.class.getMethod("performClick"));
        assertEquals(1, count("typed_event", "buyTapped"));

        // a child added to a tracked group gets its node once the group's addView is reported
        TextView added = new TextView(screen);
        screen.layout.addView(added);
        assertNull(tracker.eventDispatcher.findInfo(added));
        // Reports the three-argument addView with index -1, the overload to which Android's
        // one-argument addView passes the child and its layout params. The node appears only after
        // this report.
        hooked(screen.layout, ViewGroup.class.getMethod("addView", View.class, int.class, ViewGroup.LayoutParams.class),
                added, -1, added.getLayoutParams());
        assertNotNull(tracker.eventDispatcher.findInfo(added));

        // an adapter item click refreshes the list's node: a newly laid out item gets its node
        screen.items.add("c");
        // ArrayAdapter.add notifies the list by default; settling lets the list lay out its third
        // row, which has no node yet.
        SdkTestSupport.settle();
        View third = screen.list.getChildAt(2);
        assertNull(tracker.eventDispatcher.findInfo(third));
        // The reported click is on the first row (position 0, id 0), yet the test expects the
        // third row, which no click touched, to get a node too.
        hooked(screen.list, android.widget.AdapterView.class.getMethod("performItemClick", View.class, int.class, long.class),
                screen.list.getChildAt(0), 0, 0L);
        assertTrue(tracker.eventDispatcher.findInfo(third) instanceof ViewNode);

        // a shown dialog or popup becomes a tracked item; a dialog is released when its window goes
        Dialog dialog = new AlertDialog.Builder(screen).setTitle("Offer").create();
        dialog.show();
        hooked(dialog, Dialog.class.getMethod("show"));
        PopupWindow popup = new PopupWindow(new TextView(screen), 100, 100);
        popup.showAtLocation(screen.layout, 0, 0, 0);
        hooked(popup, PopupWindow.class.getMethod("showAtLocation", View.class, int.class, int.class, int.class), screen.layout, 0, 0, 0);
        assertEquals(new HashSet<Object>(Arrays.asList(dialog, popup)), new HashSet<Object>(tracker.getTrackedObjects()));
        // The marked screen alone gives one entry (see the third test); with the dialog and the
        // popup shown, the test expects three.
        assertEquals(3, tracker.getActivityInfo(screen).length());
        dialog.dismiss();
        // No hooked call follows the dismiss: settling alone must drop the dialog, leaving a
        // one-element list with the popup.
        SdkTestSupport.settle();
        assertEquals(Collections.<Object>singletonList(popup), tracker.getTrackedObjects());
        popup.dismiss();
    }

    @Test
    public void resumeRefreshesAndTracksMarkedActivitiesOnlyAndBackgroundClosesTheLink() throws Exception {
        SyncManager link = Apptimize.engine.getSyncManager();
        // The number of enrolled_tests entries before any screen shows is the baseline for the
        // refresh on resume checked below.
        int refreshes = count("enrolled_tests", null);
        ActivityController<PlainActivity> plain = show(PlainActivity.class);
        // The unmarked screen gets no tracker entry, no nodes and no refresh, yet the editor link
        // still opens.
        assertEquals(0, tracker().getActivityInfo(plain.get()).length());
        assertNull(tracker().eventDispatcher.findInfo(plain.get().title));
        assertEquals(refreshes, count("enrolled_tests", null));
        await("editor link open", link::isConnected);

        // Taken out of shown because this test pauses and stops it itself; tearDown would
        // otherwise run both steps again.
        shown.remove(plain);
        ResultsManager results = ReflectionHelpers.getField(Apptimize.engine.getExperimentManager().eventQueue, "stateMachine");
        try {
            // Paused without step so that the latch is checked before quiesce, whose waits could
            // outlast a hold of at most a second.
            plain.pause();
        } catch (NullPointerException pendingCountInvokerNotFound) {
            // expected, as in step
        }
        // held until the next resume, at most a second
        assertNotNull("results queue suspended on pause", results.awaitLatch.get());
        quiesce();
        step(plain::stop);
        assertTrue(link.isPaused());
        assertFalse(link.isConnected());

        ActivityController<ScreenActivity> marked = show(ScreenActivity.class);
        assertEquals(1, tracker().getActivityInfo(marked.get()).length());
        assertNotNull(tracker().eventDispatcher.findInfo(marked.get().title));
        // The refresh is awaited first and then checked to be exactly one more, so a second
        // refresh on this resume would fail the test.
        await("refresh on resume", () -> count("enrolled_tests", null) > refreshes);
        assertEquals(refreshes + 1, count("enrolled_tests", null));
        assertFalse(link.isPaused());
    }

    @Test
    public void bindingModulesRegisterTheirPropertiesOnTheirViewClasses() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("[background, horizontalGravity, text, textColor, textSize, textStyle, verticalGravity]", names(new TextView(context)));
        assertEquals("[background, progress]", names(new ProgressBar(context)));
        assertEquals("[background, title]", names(new Toolbar(context)));
        assertEquals("[background, dividerHeight]", names(new ExpandableListView(context)));
        // ImageViewBindings' two properties have hidden ("") names and accessors: they describe nothing
        assertEquals("[background, scaleType]", names(new ImageView(context)));
    }

    /** the names of the properties that the tracker's registry describes on the view */
    private static String names(View view) {
        // collect gives one JSON object per property described on the view, each with a "name".
        JSONArray properties = tracker().eventDispatcher.getBindingRegistry().collect(view);
        // The TreeSet sorts and de-duplicates, so a name given twice appears once and the string
        // does not depend on the order of collect, e.g. "[background, progress]" for a
        // ProgressBar.
        Set<String> names = new TreeSet<String>();
        for (int i = 0; i < properties.length(); i++) {
            names.add(properties.optJSONObject(i).optString("name"));
        }
        return names.toString();
    }
}
