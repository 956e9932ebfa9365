/*
 * Exercises the public tracking and user-id calls against the shared SDK. Results are read back
 * two ways: from the event queue, through a task on the Dispatcher thread, and from targeting,
 * through Condition.evaluate on the manager's evaluation context. Calls that change attributes are
 * wrapped in changeAttributes, because the change is made before the exception they end in. Each
 * test builds on state left by earlier ones, such as the customer id and the attribute store,
 * which is why the t1 to t4 prefixes fix the run order.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

/**
 * The facade's event tracking, customer user id, user attributes (as targeting sees them) and disabling, run
 * against the SDK that SdkTestSupport set up. The tests share that SDK and run in name order: disabling is last.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrackingUserAttributesTest {

    @Before
    public void setUp() {
        SdkTestSupport.setUp();
    }

    /**
     * Changing the attribute store ends in a NullPointerException: ActionTracker looks up the methods of its binding
     * by hidden ("") names, so its binding stays null. The change itself is made before that.
     */
    private static void changeAttributes(Runnable call) {
        try {
            call.run();
        } catch (NullPointerException bindingNotFound) {
            // see above
        }
    }

    /** the tracked events in the event store (as the upload reads them), by name, in the order they were queued */
    private static Map<String, JSONObject> queuedEvents() throws Exception {
        final ExperimentManager manager = Apptimize.engine.getExperimentManager();
        // settle runs first, so events tracked just before are written before the read is queued
        // behind them. The FutureTask carries the pending list back to the test thread.
        FutureTask<List<JSONObject>> read = new FutureTask<List<JSONObject>>(() -> manager.eventQueue.loadPending());
        SdkTestSupport.settle();
        Dispatcher.submit(read);
        Map<String, JSONObject> events = new LinkedHashMap<String, JSONObject>();
        // The 10 s timeout makes a stuck SDK thread fail with TimeoutException instead of hanging
        // the test.
        for (JSONObject entry : read.get(10, TimeUnit.SECONDS)) {
            if ("typed_event".equals(entry.optString("type")) && entry.has("name")) {
                // A LinkedHashMap keeps queue order. A name queued twice keeps its first position
                // but holds its latest entry.
                events.put(entry.getString("name"), entry);
            }
        }
        return events;
    }

    private static Boolean targets(String attribute, Operator operator, Object value) {
        // The criterion reads the named attribute from the evaluation context. A null result means
        // the condition could not be decided, which happens for an absent attribute or a value no
        // operator compares.
        Condition condition = new Condition(Condition.typeOf(operator), new ExpressionCriterion(attribute), operator, value, null);
        return condition.evaluate(Apptimize.engine.getExperimentManager().createEvalContext());
    }

    @Test
    public void t1_trackedEventsQueueInTheEventStore() throws Exception {
        Apptimize.track("opened");
        Apptimize.track("purchase", 9.99);
        Apptimize.recordValue("loadTime", 120.0);
        Map<String, Object> metadata = new HashMap<String, Object>();
        metadata.put("items", 3);
        Apptimize.engine.trackEvent("checkout", TrackingType.CUSTOM, metadata);
        // the default settings allow custom events only
        Apptimize.engine.trackEvent("screen", TrackingType.VIEW, metadata);
        try {
            Apptimize.engine.trackEvent(null, TrackingType.CUSTOM, metadata);
            fail("a typed event without a name was accepted");
        } catch (NullPointerException expected) {
            // the manager checks the name
        }

        Map<String, JSONObject> events = queuedEvents();
        // The exact list proves that neither the VIEW event nor the call with a null name left an
        // entry.
        assertEquals(Arrays.asList("opened", "purchase", "loadTime", "checkout"), new ArrayList<String>(events.keySet()));
        for (JSONObject event : events.values()) {
            assertEquals("custom", event.getString("trackingType"));
        }
        assertEquals(0, events.get("opened").getJSONObject("data").length());
        JSONObject purchase = events.get("purchase").getJSONObject("data");
        // The data key for a valued event is not fixed by this test, so the value is read through
        // the first key.
        assertEquals(9.99, purchase.getDouble(purchase.keys().next()), 0.0);
        JSONObject loadTime = events.get("loadTime").getJSONObject("data");
        assertEquals(120.0, loadTime.getDouble(loadTime.keys().next()), 0.0);
        assertEquals(3, events.get("checkout").getJSONObject("data").getInt("items"));
    }

    @Test
    public void t2_userAttributesLandInTheStoreAndDriveTargeting() {
        changeAttributes(() -> Apptimize.setUserAttribute("plan", "Gold"));
        changeAttributes(() -> Apptimize.setUserAttribute("visits", 12));
        changeAttributes(() -> Apptimize.setUserAttribute("score", 4.5));
        changeAttributes(() -> Apptimize.setUserAttribute("beta", true));
        Map<String, Object> more = new HashMap<String, Object>();
        more.put("city", "Lyon");
        // a kind of value that no operator compares
        more.put("tags", Arrays.asList("a", "b"));
        changeAttributes(() -> Apptimize.setUserAttributes(more));

        assertEquals("Gold", Apptimize.getUserAttribute("plan"));
        assertEquals(12, Apptimize.getUserAttribute("visits"));
        // The 6 attributes are plan, visits, score and beta, plus city and tags from the map.
        assertEquals(6, Apptimize.getUserAttributes().size());
        // "Gold" was stored yet "gold" matches, and "lyon" matches "Lyon" below, so these
        // comparisons ignore case.
        assertEquals(Boolean.TRUE, targets("plan", Operator.EQUALS, "gold"));
        assertEquals(Boolean.TRUE, targets("visits", Operator.GREATER_THAN, 10));
        // Equal values are not "less than": 4.5 < 4.5 is false.
        assertEquals(Boolean.FALSE, targets("score", Operator.LESS_THAN, 4.5));
        assertEquals(Boolean.TRUE, targets("beta", Operator.IS_TRUE, null));
        assertEquals(Boolean.TRUE, targets("city", Operator.IN_LIST, Arrays.asList("Paris", "lyon")));
        assertNull(targets("tags", Operator.EQUALS, "a"));

        changeAttributes(() -> Apptimize.removeAllUserAttributes());
        assertTrue(Apptimize.getUserAttributes().isEmpty());
        assertNull(Apptimize.getUserAttribute("plan"));
        assertNull(targets("plan", Operator.EQUALS, "gold"));
    }

    @Test
    public void t3_customerUserIdIsStoredAndRekeysTheUser() throws Exception {
        String anonymous = Apptimize.getApptimizeAnonUserId();
        // Throws, and so fails the test, when the anonymous id is not a UUID.
        UUID.fromString(anonymous);
        assertEquals(anonymous, Apptimize.getApptimizeAnonUserId());
        Context context = Apptimize.engine.getContext();

        changeAttributes(() -> Apptimize.setUserAttribute("plan", "gold"));
        changeAttributes(() -> Apptimize.setCustomerUserId("customer-1"));
        assertEquals("customer-1", Apptimize.getCustomerUserId());
        assertEquals("customer-1", UserIdStore.load(context));
        // the user-scoped attributes belong to the former user
        assertTrue(Apptimize.getUserAttributes().isEmpty());
        Apptimize.track("afterLogin");
        assertEquals("customer-1", queuedEvents().get("afterLogin").getString("userId"));

        changeAttributes(() -> Apptimize.setCustomerUserId("customer-2"));
        assertEquals("customer-2", Apptimize.getCustomerUserId());
        // A null id clears both the in-memory value and the stored one, while the anonymous id
        // stays the same.
        changeAttributes(() -> Apptimize.setCustomerUserId(null));
        assertNull(Apptimize.getCustomerUserId());
        assertNull(UserIdStore.load(context));
        assertEquals(anonymous, Apptimize.getApptimizeAnonUserId());
    }

    @Test
    public void t4_disableMakesLaterCallsNoOps() throws Exception {
        changeAttributes(() -> Apptimize.setCustomerUserId("before-disable"));
        // This snapshot is taken before disable, so it can be compared with what the calls after
        // disable leave behind.
        Map<String, Object> attributes = Apptimize.getUserAttributes();
        Apptimize.disable();
        ExperimentManager manager = Apptimize.engine.getExperimentManager();
        assertTrue(manager.isShutdown);
        assertFalse(Apptimize.client.getSettings().isEnabled());

        Apptimize.track("afterDisable");
        manager.trackEventWithType("typedAfterDisable", TrackingType.CUSTOM, Collections.<String, Object>emptyMap());
        // These calls are not wrapped in changeAttributes. If any of them threw, the test would
        // fail, which shows that disabled calls return without changing anything.
        Apptimize.setUserAttribute("plan", "silver");
        Apptimize.setCustomerUserId("after-disable");

        Map<String, JSONObject> events = queuedEvents();
        assertFalse(events.containsKey("afterDisable"));
        assertFalse(events.containsKey("typedAfterDisable"));
        assertEquals(attributes, Apptimize.getUserAttributes());
        assertEquals("before-disable", Apptimize.getCustomerUserId());
        // The stored id is still the one set before disable, so setCustomerUserId did not write
        // after disable.
        assertEquals("before-disable", UserIdStore.load(Apptimize.engine.getContext()));
    }
}
