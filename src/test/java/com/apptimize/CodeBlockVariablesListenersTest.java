/*
 * Drives the public Apptimize facade against one in-memory experiment definition, loaded once by
 * loadDefinition and shared by every test after the first. settle is called after every force or
 * clear before asserting, so the refresh and its follow-up task have both finished. RecordingTest
 * is the code-block target: runTest picks one of its methods by variant name, and ran shows which
 * one executed. Tests that force variants clear them again, since later tests in name order read
 * the same shared state.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Code-block tests, dynamic variables, forced variants, listeners and info queries through the facade. Metadata from
 * the server never parses (its keys are hidden ""), so the definition is built in memory and handed to the
 * ExperimentManager as a metadata response does. The tests run in name order: the first one needs a JVM in which no
 * definition is loaded yet (with one, every pass stops at StateManager's null binding before notifyExperimentsProcessed).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CodeBlockVariablesListenersTest {
    /** a code-block test that records which of its methods ran */
    public static class RecordingTest extends ApptimizeTest {
        /**
         * Names of the methods that ran, in call order; run makes a fresh RecordingTest each time,
         * so the list covers one run.
         */
        final List<String> ran = new ArrayList<String>();

        @Override
        public void baseline() {
            ran.add("baseline");
        }

        public void variation1() {
            ran.add("variation1");
        }

        /**
         * Declares a checked exception; the forced-variant test expects runTest to skip it and run
         * baseline instead.
         */
        public void declaresChecked() throws Exception {
            ran.add("declaresChecked");
        }

        /**
         * Throws so the forced-variant test can check that runTest passes a variant's unchecked
         * exception on to the caller.
         */
        public void throwsUnchecked() {
            throw new IllegalStateException("variant failed");
        }
    }

    /**
     * Set by the first loadDefinition call; later calls only rerun setUp and return.
     */
    private static boolean definitionLoaded;

    /**
     * Two tests, each alone in its filter (so always allocated), an instant update and a winner; handed over as
     * ResponseHandlerRunnable does (enrollWithCallback).
     */
    private static void loadDefinition() {
        // setUp runs before the early return, so every test calls it whether or not the definition
        // is already in place.
        SdkTestSupport.setUp();
        if (definitionLoaded) {
            return;
        }
        definitionLoaded = true;
        // Test 101, variant 1001 in group 50, started at 5000 ms, as the info test asserts. Its
        // entries are the variables the dynamic-variable test reads: greeting, retries, price,
        // defaulted, and color with subtype hex.
        Action button = new Action(101L, "buttonTest", "variation1", 1001L, 50L, 1, -1, 5000L, Arrays.<PageEntry>asList(
                new TestSpec("buttonTest", "variation1", false, null, null),
                new Variable("greeting", "string", "hi", false),
                new Variable("retries", "int", 5, false),
                new Variable("price", "double", 2.5, false),
                new Variable("defaulted", "string", "server", true),
                new StringExperimentValue("color", "red", false, "hex")));
        // Second test, 102, with only its test spec; the listener and forcing tests use it.
        Action listener = new Action(102L, "listenerTest", "variation1", 1002L, 51L, 1, -1, null,
                Collections.<PageEntry>singletonList(new TestSpec("listenerTest", "variation1", false, null, null)));
        // The instant update newFlag (id 201) sets flagX to true; the winner page bannerWinner
        // (winning test 301, updated at 3000 ms) supplies banner.
        Page instantUpdate = new Page("newFlag", 201L, null, 1000L, 2000L,
                Collections.<PageEntry>singletonList(new Variable("flagX", "boolean", true, false)));
        Page winner = new Page("bannerWinner", null, 301L, 1000L, 3000L,
                Collections.<PageEntry>singletonList(new WinnerVariable("banner", "string", "winner text", false)));
        final ExperimentDefinition definition = new ExperimentDefinition(1, "definition", 1, new ArrayList<String>(),
                Collections.singletonList("upload"), new Audience(new ArrayList<Condition>()), new Variants(new ArrayList<Condition>()),
                Arrays.asList(filter(7L, button), filter(8L, listener)), Arrays.asList(instantUpdate, winner),
                new ArrayList<Style>(), new ArrayList<Element>());
        final ExperimentManager manager = Apptimize.engine.getExperimentManager();
        try {
            Dispatcher.execute(new BaseRunnable() {
                @Override
                public void run() {
                    manager.enrollWithCallback(definition, "urls", "etag", null);
                }
            });
        } catch (NullPointerException e) {
            // the pass stops in StateManager.saveState after the snapshot is set: binding stays null (hidden "" method names)
        }
        settle();
    }

    private static Filter filter(long id, Action variant) {
        // One arm with empty targeting, audience and variants and no nested filters, holding just
        // the given test.
        ConfigPayload arm = new ConfigPayload(Targeting.empty(), new Audience(new ArrayList<Condition>()),
                new Variants(new ArrayList<Condition>()), Collections.singletonList(variant), new ArrayList<Filter>(), null);
        return new Filter(id, Collections.singletonList(arm));
    }

    private static List<String> run(String testName) {
        RecordingTest test = new RecordingTest();
        // runTest calls the chosen method before returning, so ran is complete here and a
        // variant's exception reaches this caller.
        Apptimize.runTest(testName, test);
        return test.ran;
    }

    private static boolean onMainThread() {
        // True only when the caller runs on the main looper's thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private static Set<Long> activeTests() {
        // Ids of the tests enrolled in the current snapshot, for example {101, 102} right after
        // loading.
        return Apptimize.engine.getExperimentManager().getExperimentSnapshot().getActiveKeys();
    }

    private static int mismatchReports() {
        int count = 0;
        // Counts EventHub log entries whose message is VARIABLE_MISMATCH; tests take a count first
        // and compare against it, since earlier entries stay in the log.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventHub")) {
            if ("VARIABLE_MISMATCH".equals(item.msg)) {
                count++;
            }
        }
        return count;
    }

    /** a refresh on the SDK thread posts its enrollment diff (SnapshotDiffTask) back to it: wait for both */
    private static void settle() {
        SdkTestSupport.settle();
        SdkTestSupport.settle();
    }

    @Test
    public void aProcessingPassWithoutMetadataCallsProcessedListenersUntilRemoved() {
        SdkTestSupport.setUp();
        // With nothing loaded, every query is empty, runTest runs baseline and a variable returns
        // its coded default of 3.
        assertNull(Apptimize.engine.getExperimentManager().getCurrentState());
        assertTrue(Apptimize.getTestInfo().isEmpty());
        assertTrue(Apptimize.getInstantUpdateAndWinnerInfo().isEmpty());
        assertTrue(Apptimize.getVariants().isEmpty());
        assertEquals(Collections.singletonList("baseline"), run("buttonTest"));
        assertEquals(Integer.valueOf(3), ApptimizeVar.createInteger("retries", 3).value());

        final List<Boolean> kept = new ArrayList<Boolean>();
        final List<Boolean> removed = new ArrayList<Boolean>();
        Apptimize.OnExperimentsProcessedListener keptListener = new Apptimize.OnExperimentsProcessedListener() {
            @Override
            public void onExperimentsProcessed() {
                kept.add(onMainThread());
            }
        };
        Apptimize.OnExperimentsProcessedListener removedListener = new Apptimize.OnExperimentsProcessedListener() {
            @Override
            public void onExperimentsProcessed() {
                removed.add(onMainThread());
            }
        };
        Apptimize.addOnExperimentsProcessedListener(keptListener);
        Apptimize.addOnExperimentsProcessedListener(removedListener);
        // Removed right after being added, so removedListener must never be called; this is
        // checked at the end.
        Apptimize.removeOnExperimentsProcessedListener(removedListener);
        // forcing refreshes: with no stored state the pass ends in applyServerState -> notifyExperimentsProcessed
        Apptimize.forceVariant(999L);
        settle();
        // One pass gave one call, and it ran on the main thread.
        assertEquals(Collections.singletonList(true), kept);
        // Clearing forced variants is a second refresh, so the kept listener is called again: two
        // calls in all.
        Apptimize.clearAllForcedVariants();
        settle();
        assertEquals(Arrays.asList(true, true), kept);
        assertTrue(removed.isEmpty());
        // Removed so that passes in later tests do not keep calling it.
        Apptimize.removeOnExperimentsProcessedListener(keptListener);
    }

    @Test
    public void codeBlockTestRunsAllocatedOrForcedVariantElseBaseline() {
        loadDefinition();
        // buttonTest is allocated variation1, so runTest calls that method and the test is marked
        // as participated.
        assertEquals(Collections.singletonList("variation1"), run("buttonTest"));
        assertTrue(Apptimize.getTestInfo().get("buttonTest").userHasParticipated());
        // A test name absent from the definition runs baseline.
        assertEquals(Collections.singletonList("baseline"), run("unknownTest"));

        // Forcing by name works even for forcedTest, which the definition does not contain.
        Apptimize.forceTestVariant("forcedTest", "variation1");
        assertEquals(Collections.singletonList("variation1"), run("forcedTest"));
        // A variant method that declares a checked exception is not called; baseline runs instead.
        Apptimize.forceTestVariant("forcedTest", "declaresChecked");
        assertEquals(Collections.singletonList("baseline"), run("forcedTest"));
        // A variant name with no matching method also runs baseline.
        Apptimize.forceTestVariant("forcedTest", "missingMethod");
        assertEquals(Collections.singletonList("baseline"), run("forcedTest"));
        // An unchecked exception from the variant method reaches the caller unchanged.
        Apptimize.forceTestVariant("forcedTest", "throwsUnchecked");
        try {
            run("forcedTest");
            fail("the variant's exception is rethrown");
        } catch (IllegalStateException e) {
            assertEquals("variant failed", e.getMessage());
        }
    }

    @Test
    public void dynamicVariablesReturnAllocatedValueElseDefault() {
        loadDefinition();
        ApptimizeVar<String> greeting = ApptimizeVar.createString("greeting", "hello");
        // Allocated values from buttonTest win over the coded defaults: greeting hi, retries 5,
        // price 2.5.
        assertEquals("hi", greeting.value());
        assertEquals(Integer.valueOf(5), ApptimizeVar.createInteger("retries", 3).value());
        assertEquals(Double.valueOf(2.5), ApptimizeVar.createDouble("price", 1.0).value());
        // flagX comes from the newFlag instant update and also answers isFeatureFlagOn; a flag not
        // in the definition is off.
        assertTrue(ApptimizeVar.createBoolean("flagX", false).value());
        assertTrue(Apptimize.isFeatureFlagOn("flagX"));
        assertFalse(Apptimize.isFeatureFlagOn("unknownFlag"));
        // banner comes from the winner page; a variable not in the definition returns its default.
        assertEquals("winner text", ApptimizeVar.createString("banner", "plain").value());
        assertEquals("fallback", ApptimizeVar.createString("unknownVariable", "fallback").value());
        // defaulted is marked to use the default, so the coded value wins over the server's.
        assertEquals("coded", ApptimizeVar.createString("defaulted", "coded").value());
        // After settle, variableValues holds the values returned above; a new retries variable
        // with default 0 still finds 5, so the lookup does not depend on the default.
        settle();
        assertEquals("hi", Apptimize.variableValues.get(greeting));
        assertEquals(5, Apptimize.variableValues.get(ApptimizeVar.createInteger("retries", 0)));

        // Count before the mismatches, since earlier entries also match.
        int reported = mismatchReports();
        // Reading greeting, a string, as an integer or a double returns the coded default and logs
        // one mismatch each: two of the four counted at the end.
        assertEquals(Integer.valueOf(7), ApptimizeVar.createInteger("greeting", 7).value());
        assertEquals(Double.valueOf(0.5), ApptimizeVar.createDouble("greeting", 0.5).value());
        // subtypes: only a string value of the declared subtype passes
        assertEquals("red", new ApptimizeVar<String>("color", ApptimizeVar.TYPE_STRING, "hex", "x").value());
        // rgb is not color's subtype hex, so the default x is returned and a mismatch is logged;
        // greeting has no subtype and fails the same way below.
        assertEquals("x", new ApptimizeVar<String>("color", ApptimizeVar.TYPE_STRING, "rgb", "x").value());
        assertEquals("x", new ApptimizeVar<String>("greeting", ApptimizeVar.TYPE_STRING, "hex", "x").value());
        assertEquals(reported + 4, mismatchReports());
    }

    @Test
    public void forcedVariantsReplaceTheAllocationUntilCleared() {
        loadDefinition();
        // Both tests are enrolled after loading.
        assertEquals(new HashSet<Long>(Arrays.asList(101L, 102L)), activeTests());
        try {
            // Forcing 102 leaves only 102 enrolled, and getTestInfo shows only its test.
            Apptimize.forceVariant(102L);
            settle();
            assertEquals(Collections.singleton(102L), activeTests());
            assertEquals(Collections.singleton("listenerTest"), Apptimize.getTestInfo().keySet());
            // Forcing 101 too, then clearing 102, leaves 101 alone: each force adds to the forced
            // set and each clear removes one.
            Apptimize.forceVariant(101L);
            settle();
            Apptimize.clearForcedVariant(102L);
            settle();
            assertEquals(Collections.singleton(101L), activeTests());
        } finally {
            // Cleared in finally so a failure here does not leave forced variants for the next
            // tests in name order.
            Apptimize.clearAllForcedVariants();
            settle();
        }
        // With nothing forced, the definition's own allocation returns.
        assertEquals(new HashSet<Long>(Arrays.asList(101L, 102L)), activeTests());
    }

    @Test
    public void infoQueriesDescribeEnrolledTestsUpdatesAndVariants() {
        loadDefinition();
        Map<String, ApptimizeTestInfo> tests = Apptimize.getTestInfo();
        assertEquals(new HashSet<String>(Arrays.asList("buttonTest", "listenerTest")), tests.keySet());
        ApptimizeTestInfo button = tests.get("buttonTest");
        // Each value traces back to the Action built in loadDefinition: variant 1001, group 50,
        // test 101, start 5000 ms.
        assertEquals("variation1", button.getEnrolledVariantName());
        assertEquals(1001L, button.getEnrolledVariantId());
        assertEquals(50L, button.getTestGroupId());
        assertEquals(Long.valueOf(101L), button.getTestId());
        assertEquals(5000L, button.getTestStartedDate().getTime());
        // User ids match the facade's own current values.
        assertEquals(Apptimize.getApptimizeAnonUserId(), button.getAnonymousUserId());
        assertEquals(Apptimize.getCustomerUserId(), button.getCustomerUserId());

        Map<String, ApptimizeInstantUpdateOrWinnerInfo> updates = Apptimize.getInstantUpdateAndWinnerInfo();
        assertEquals(new HashSet<String>(Arrays.asList("newFlag", "bannerWinner")), updates.keySet());
        ApptimizeInstantUpdateOrWinnerInfo instantUpdate = updates.get("newFlag");
        // newFlag has an instant update id and no winning test; bannerWinner has a winning test,
        // and its winning test name is the page name.
        assertEquals(UpdateKind.INSTANT_UPDATE, instantUpdate.getType());
        assertEquals(Long.valueOf(201L), instantUpdate.getInstantUpdateId());
        assertNull(instantUpdate.getWinningTestId());
        ApptimizeInstantUpdateOrWinnerInfo winner = updates.get("bannerWinner");
        assertEquals(UpdateKind.WINNER, winner.getType());
        assertEquals(Long.valueOf(301L), winner.getWinningTestId());
        assertEquals("bannerWinner", winner.getWinningTestName());
        assertEquals(3000L, winner.getUpdatedDate().getTime());

        // every variant of the definition; the entry keys are hidden "", so each map keeps the last value put: the name
        Map<Long, Map<String, Object>> variants = Apptimize.getVariants();
        assertEquals(new HashSet<Long>(Arrays.asList(101L, 102L)), variants.keySet());
        assertEquals(Collections.<String, Object>singletonMap("", "listenerTest"), variants.get(102L));
    }

    @Test
    public void listenersAreCalledOnMainThreadUntilRemoved() {
        loadDefinition();
        final List<String> calls = new ArrayList<String>();
        Apptimize.setOnTestEnrollmentChangedListener(new Apptimize.OnTestEnrollmentChangedListener() {
            @Override
            public void onEnrolledInTest(ApptimizeTestInfo info) {
                calls.add("enrolled " + info.getTestName() + " " + onMainThread());
            }

            @Override
            public void onUnenrolledInTest(ApptimizeTestInfo info, Apptimize.UnenrollmentReason reason) {
                calls.add("unenrolled " + info.getTestName() + " " + reason + " " + onMainThread());
            }
        });
        Apptimize.setOnExperimentRunListener(new Apptimize.OnExperimentRunListener() {
            @Override
            public void onExperimentRun(String experimentName, String variantName, boolean firstRun) {
                calls.add("experiment run " + experimentName + " " + variantName + " " + firstRun + " " + onMainThread());
            }
        });
        Apptimize.setOnTestRunListener(new Apptimize.OnTestRunListener() {
            @Override
            public void onTestRun(ApptimizeTestInfo info, Apptimize.IsFirstTestRun isFirstRun) {
                calls.add("test run " + info.getTestName() + " " + isFirstRun + " " + onMainThread());
            }
        });
        // Forcing 102 unenrolls buttonTest with reason UNKNOWN and clearing enrolls it again;
        // listenerTest stays enrolled, so no enrollment call names it.
        Apptimize.forceVariant(102L);
        settle();
        Apptimize.clearForcedVariant(102L);
        settle();
        // The first run of listenerTest fires the experiment-run listener and then the test-run
        // listener, both marked as a first run.
        run("listenerTest");
        settle();
        // Every call ran on the main thread, in this order.
        assertEquals(Arrays.asList("unenrolled buttonTest UNKNOWN true", "enrolled buttonTest true",
                "experiment run listenerTest variation1 true true", "test run listenerTest YES true"), calls);

        // With the enrollment listener unset, the same force and clear add no calls, so the count
        // stays at four.
        Apptimize.setOnTestEnrollmentChangedListener(null);
        Apptimize.forceVariant(102L);
        settle();
        Apptimize.clearAllForcedVariants();
        settle();
        assertEquals(4, calls.size());
    }
}
