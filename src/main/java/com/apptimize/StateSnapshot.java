/*
 * Holds the immutable result of one enrollment pass and reports how enrollment changed between two
 * results. The constructor copies every collection into an unmodifiable one, so later changes by
 * the caller never reach the snapshot. getTests maps active test ids back to Action objects
 * through the experiment's ExperimentDefinition. compare calls it on both snapshots and tells an
 * ExperimentListener which tests were left and which were joined.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The result of an enrollment pass: the state it was computed from, the variables of the enrolled tests, the
 * instant updates and winners, the test id behind each key, the enrolled test ids, the referenced keys and the
 * active config sets.
 */
public class StateSnapshot {
    private final Experiment experiment;
    private final Map<String, Variable> testValues;
    private final Map<String, Variable> instantUpdates;
    private final Map<String, Long> testIdsByKey;
    private final Set<Long> activeKeys;
    private final Set<String> keys;
    private final List<ConfigSet> configSets;

    public StateSnapshot(Experiment experiment, Map<String, Variable> testValues, Map<String, Variable> instantUpdates,
                         Map<String, Long> testIdsByKey, Set<Long> activeKeys, Set<String> keys, List<ConfigSet> configSets) {
        this.experiment = experiment;
        // Each collection is copied before it is wrapped, so the getters return views the caller
        // cannot change and that do not follow the caller's later edits; a null collection
        // argument makes the copy throw NullPointerException.
        this.testValues = Collections.unmodifiableMap(new HashMap<String, Variable>(testValues));
        this.instantUpdates = Collections.unmodifiableMap(new HashMap<String, Variable>(instantUpdates));
        this.testIdsByKey = Collections.unmodifiableMap(new HashMap<String, Long>(testIdsByKey));
        this.activeKeys = Collections.unmodifiableSet(new HashSet<Long>(activeKeys));
        this.keys = Collections.unmodifiableSet(new HashSet<String>(keys));
        this.configSets = Collections.unmodifiableList(new ArrayList<ConfigSet>(configSets));
    }

    public Experiment getExperiment() {
        return experiment;
    }

    public Map<String, Variable> getTestValues() {
        return testValues;
    }

    public Map<String, Variable> getInstantUpdates() {
        return instantUpdates;
    }

    public Map<String, Long> getTestIdsByKey() {
        return testIdsByKey;
    }

    public Set<Long> getActiveKeys() {
        return activeKeys;
    }

    public Set<String> getKeys() {
        return keys;
    }

    public List<ConfigSet> getConfigSets() {
        return configSets;
    }

    /**
     * @return the tests of this snapshot's experiment definition with the given ids (ids it does not define are skipped)
     */
    public List<Action> getTests(Set<Long> ids) {
        List<Action> tests = new ArrayList<Action>();
        // With no experiment, or with a config of another type, the result is an empty list rather
        // than null, so compare can iterate it without checks.
        if (experiment == null || !(experiment.getConfig() instanceof ExperimentDefinition)) {
            return tests;
        }
        ExperimentDefinition definition = (ExperimentDefinition) experiment.getConfig();
        // Ids whose test the definition cannot find are dropped without notice, so the list may be
        // shorter than ids and such ids never reach the listener.
        for (Long id : ids) {
            Action test = definition.findFirst(id.longValue());
            if (test != null) {
                tests.add(test);
            }
        }
        return tests;
    }

    /**
     * Reports the difference between two snapshots: each test enrolled in {@code current} but not in
     * {@code previous} as enrolled, each test enrolled in {@code previous} but not in {@code current} as unenrolled.
     * Either snapshot may be null (no tests).
     */
    public static void compare(StateSnapshot previous, StateSnapshot current, ExperimentListener listener) {
        // A null snapshot counts as having no active tests; for example, with previous null and
        // after = {7, 9}, onEnrolled fires for 7 and 9.
        Set<Long> before = previous != null ? previous.getActiveKeys() : Collections.<Long>emptySet();
        Set<Long> after = current != null ? current.getActiveKeys() : Collections.<Long>emptySet();
        // Unenrollments are reported before enrollments, and a test active in both snapshots gets
        // no event; for example, with {7, 8} before and {7, 9} after, 8 is unenrolled, 9 is
        // enrolled and 7 is left alone.
        if (previous != null) {
            // Tests are looked up in the definition of the snapshot they were active in, so a test
            // missing from the newer definition can still be reported as unenrolled.
            for (Action test : previous.getTests(before)) {
                if (!after.contains(test.getId())) {
                    listener.onUnenrolledWithReason(test, Apptimize.UnenrollmentReason.UNKNOWN);
                }
            }
        }
        if (current != null) {
            for (Action test : current.getTests(after)) {
                if (!before.contains(test.getId())) {
                    listener.onEnrolled(test);
                }
            }
        }
    }
}
