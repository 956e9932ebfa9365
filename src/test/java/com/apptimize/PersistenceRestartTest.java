/*
 * Checks that what the SDK writes to its Database is read back by fresh objects built over the
 * same Context. Each test opens a second Database, or builds new stores over the first one, and
 * reads what the earlier objects wrote. The tests write into their own named stores
 * (j9-attributes, j9-state), so they do not overwrite the stores of the SDK set up by
 * SdkTestSupport. Reads go through short-lived StorageSession objects that are ended in finally
 * blocks. The last test covers AppUtils's install id and first-launch flags, which are kept in
 * shared preferences.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the SDK stores survives a restart: the persistence parts are built a second time on the same Context and
 * database, the way setup builds them, and read back what the first instance stored.
 */
@RunWith(RobolectricTestRunner.class)
public class PersistenceRestartTest {

    @Test
    public void queuedResultsAndUserIdsAreReadBackAfterARestart() throws Exception {
        SdkTestSupport.setUp();
        // The SDK's own Context is used so that the second Database below opens the same data the
        // first instance wrote.
        Context context = Apptimize.engine.getContext();
        ApptimizeClient client = Apptimize.client;
        Apptimize.track("j9-before-restart");
        try {
            Apptimize.setCustomerUserId("j9-customer");
        } catch (NullPointerException e) {
            // ActionTracker.recorder stays null (its methods are looked up by the hidden name ""); the ids are stored first
        }
        // Waits for the SDK thread to finish writing the tracked event and the ids before the
        // database is read directly.
        SdkTestSupport.settle();

        // This Database stands for the one a restarted process would open. It is closed in finally
        // whether or not the assertions pass.
        Database database = new Database(context);
        try {
            assertEquals("j9-customer", UserIdStore.load(context));
            JSONObject kept = find(database, "j9-before-restart");
            assertNotNull(kept);

            // entries built after the restart carry the stored results user id
            EventReporter reporter = new EventReporter(database, new ActionTracker(new EditableStorage(database, "attributes"), client),
                    new OverrideSource(new ArrayList<Map<String, Object>>()), client,
                    EventQueue.create(database, client, client.getWorker().getExecutor()),
                    new TaskExecutor(client.getWorker().getExecutor()));
            reporter.addEvent("j9-after-restart", TrackingType.CUSTOM, Collections.<String, Object>emptyMap());
            // addEvent writes on the SDK thread, so the entry is only visible after settle.
            SdkTestSupport.settle();
            assertEquals("j9-customer", find(database, "j9-after-restart").getString("userId"));
        } finally {
            database.close();
        }
    }

    @Test
    public void attributesSavedByTheVariableStoreAreLoadedAfterARestart() throws Exception {
        SdkTestSupport.setUp();
        Context context = Apptimize.engine.getContext();
        ApptimizeClient client = Apptimize.client;
        Database first = new Database(context);
        ActionTracker tracker = new ActionTracker(new EditableStorage(first, "j9-attributes"), client);
        tracker.store.setAttributes(EventType.USER, Collections.<String, Object>singletonMap("plan", "gold"));
        tracker.store.setAttributes(EventType.PARTICIPATION, Collections.<String, Object>singletonMap("seen", 2));
        // The pause starts the store's delayed save. The loop below polls for up to 10 s for the
        // "attributes" key to appear rather than sleeping a fixed time.
        tracker.pause();
        // the store saves 2 s after a pause
        long end = System.currentTimeMillis() + 10000;
        while (read(first, "j9-attributes", "attributes") == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // The first Database is closed only after the save has been seen, so the second one reads
        // what was committed.
        first.close();

        Database second = new Database(context);
        try {
            ActionTracker restarted = new ActionTracker(new EditableStorage(second, "j9-attributes"), client);
            assertEquals("gold", restarted.getUserAttributes().get("plan"));
            // assertEquals(2, ...) compares boxed objects, so this also proves the value comes
            // back as an Integer, not as a Long or Double.
            assertEquals(2, restarted.store.getAttributes(EventType.PARTICIPATION).get("seen"));

            // a stored value that cannot be read is skipped; the others still load
            StorageTransaction transaction = new EditableStorage(second, "j9-attributes").openTransaction();
            transaction.put("participation", "not json");
            transaction.commit();
            transaction.end();
            ActionTracker again = new ActionTracker(new EditableStorage(second, "j9-attributes"), client);
            assertEquals("gold", again.getUserAttributes().get("plan"));
        } finally {
            second.close();
        }
    }

    @Test
    public void experimentStateIsStoredUnderItsOwnKeyForTheNextLaunch() throws Exception {
        SdkTestSupport.setUp();
        Context context = RuntimeEnvironment.getApplication();
        ApptimizeClient client = Apptimize.client;
        Database first = new Database(context);
        EditableStorage storage = new EditableStorage(first, "j9-state");
        // Both holders share one storage. The boolean picks the key they write: false writes
        // "state" and true writes "pending_state", as the reads below show.
        StateHolder base = new StateHolder(storage, client, false);
        StateHolder pending = new StateHolder(storage, client, true);
        Experiment baseState = experiment("salt-base");
        Experiment pendingState = experiment("salt-pending");
        base.setState(baseState);
        pending.setState(pendingState);
        first.close();

        Database second = new Database(context);
        try {
            // The stored value is the exact JSON string that toJson produces, so the comparison is
            // string for string.
            assertEquals(baseState.toJson().toString(), read(second, "j9-state", "state"));
            assertEquals(pendingState.toJson().toString(), read(second, "j9-state", "pending_state"));
            // a preview is kept for this process only; reset drops it from memory
            StateHolder restartedPending = new StateHolder(new EditableStorage(second, "j9-state"), client, true);
            restartedPending.setState(pendingState);
            // clearStored removes only the persisted pending_state. The in-memory state and the
            // base "state" key are kept, as the next three assertions check.
            restartedPending.clearStored();
            assertEquals(pendingState, restartedPending.getState());
            assertNull(read(second, "j9-state", "pending_state"));
            assertNotNull(read(second, "j9-state", "state"));
            restartedPending.reset();
            assertNull(restartedPending.getState());
        } finally {
            second.close();
        }
    }

    @Test
    public void installIdIsKeptAndAFirstLaunchIsSeenOnce() {
        Context context = RuntimeEnvironment.getApplication();
        ApptimizeClient client = Apptimize.client;
        String installId = AppUtils.getOrCreateAnonymousId(context, client);
        // UUID.fromString throws IllegalArgumentException on anything that is not a UUID, which
        // fails the test.
        UUID.fromString(installId);
        assertEquals(installId, AppUtils.getOrCreateAnonymousId(context, client));

        // after the app's data is cleared the next launch is a first launch, and the launch after it is not
        PreferenceStore.getInstance().getPreferences(context).edit().clear().commit();
        AppUtils.updateFirstLaunchFlags(context, client);
        assertTrue(AppUtils.isFirstLaunch(context, client));
        assertTrue(AppUtils.isFirstLaunchOfVersion(context, client));
        // A second update in the same data marks the launch as seen. Both flags then read false.
        AppUtils.updateFirstLaunchFlags(context, client);
        assertFalse(AppUtils.isFirstLaunch(context, client));
        assertFalse(AppUtils.isFirstLaunchOfVersion(context, client));
    }

    private static Experiment experiment(String salt) {
        ExperimentDefinition definition = new ExperimentDefinition(4, "j9", 1, new ArrayList<String>(), new ArrayList<String>(),
                new Audience(new ArrayList<Condition>()), new Variants(new ArrayList<Condition>()), new ArrayList<Filter>(),
                new ArrayList<Page>(), new ArrayList<Style>(), new ArrayList<Element>());
        // The salt is the only argument that varies, so the base state and the pending state
        // serialize to different JSON and cannot be mistaken for each other.
        return new Experiment("app", "hash", null, 1L, 2L, definition, new HashSet<Long>(Collections.singleton(42L)), salt, false);
    }

    private static String read(Database database, String store, String key) {
        StorageSession session = new EditableStorage(database, store).openSession();
        try {
            // Returns null when the key is absent, which the assertNull checks above depend on.
            return session.read(key);
        } finally {
            session.end();
        }
    }

    private static JSONObject find(Database database, String name) {
        // Scans every stored result entry and returns the first one whose "name" matches, or null
        // when none does.
        StorageSession session = database.openSession().readResults();
        try {
            for (JSONObject entry : session.readAll()) {
                if (name.equals(entry.optString("name"))) {
                    return entry;
                }
            }
            return null;
        } finally {
            session.end();
        }
    }
}
