/*
 * Tracks which experiment state is in effect for a client. It keeps a base holder and a pending
 * holder, records which one is current, and stores the latest StateSnapshot built from an
 * experiment definition. Tracking and sendPending pass a definition through the configured data
 * sources as a PreprocessTask; the completion tasks then call back into applyIfNewer or
 * updateAssignments. Those run visitor pipelines over the definition to gather test values,
 * instant updates, config sets and variant selections into a new snapshot. Results go to
 * background dispatcher tasks and to a binding built in the constructor, which carries a checksum
 * of the snapshot's keys. Most methods lock on the instance; commitState and revertToBaseState
 * hold the lock only while swapping holders.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.Adler32;

import org.json.JSONException;

/**
 * Of the Receiver callbacks, only checksum does any work; refresh, pause and flush have empty
 * bodies.
 */
public class StateManager implements Receiver {
    private final AssignmentHelper assignmentHelper;
    private final ApptimizeClient client;
    private Binding binding;

    final ExperimentManager experimentManager;
    private String userId;

    private final String appId;
    /**
     * The holder passed to the constructor. isPendingState compares currentState with it by
     * identity, so it must never be reassigned.
     */
    private final StateHolder baseState;
    /**
     * Built over the pending storage with the third flag set; it becomes current on commitState,
     * or in the constructor if it already holds an experiment.
     */
    private final StateHolder pendingState;
    /**
     * Always points at baseState or pendingState, never at a new holder; package-visible so helper
     * tasks can read it.
     */
    StateHolder currentState;
    private final SettingsProvider settingsProvider;
    private ListenerRegistry listenerRegistry;
    /**
     * Counts refresh requests received while pending; only 1 and 2 trigger actions, and
     * commitState resets it to 0.
     */
    private int pendingRefreshes = 0;

    private EditableStorage snapshotStorage;
    private final List<DataSource> sources;
    /**
     * A copy-on-write list, so an iteration over it works on a fixed copy even while addListener
     * appends.
     */
    List<Task> changeListeners;
    /**
     * Null until the first load, save or restore; checksum and getActiveKeys treat null as empty
     * key sets.
     */
    private StateSnapshot snapshot;

    private final String appKey;

    public StateManager(StateHolder stateHolder, EditableStorage snapshotStorage, EditableStorage pendingStorage,
                        List<DataSource> sources, ExperimentManager experimentManager, SettingsProvider settingsProvider,
                        AssignmentHelper assignmentHelper, String appId, String userId, String appKey,
                        ApptimizeClient sdkClient, ListenerRegistry listenerRegistry) {
        this.changeListeners = new CopyOnWriteArrayList();
        this.currentState = stateHolder;
        this.baseState = stateHolder;
        this.snapshotStorage = snapshotStorage;
        this.sources = sources;
        this.experimentManager = experimentManager;
        this.settingsProvider = settingsProvider;
        this.assignmentHelper = assignmentHelper;
        this.appId = appId;
        this.appKey = appKey;
        this.client = sdkClient;
        this.listenerRegistry = listenerRegistry;
        setUserId(userId);
        Log.info(logTag, lookupStrings[10]);
        // If the pending storage already holds an experiment, the manager starts in pending mode
        // with that holder current, and its stored copy is cleared straight after it is adopted.
        this.pendingState = new StateHolder(pendingStorage, this.client, true);
        if (this.pendingState.getState() != null) {
            this.currentState = this.pendingState;
            this.pendingState.clearStored();
        }
        try {
            // Registers three reflected methods under lookup names on the client's binding
            // registry; the resulting binding is what saveState, pushUpdates, commitState and
            // revertToBaseState invoke.
            this.binding = new ObjectBindingBuilder(this).addMethod(lookupStrings[9],
                            StateManager.class.getDeclaredMethod(
                                    "",
                                    Map.class, Map.class, Map.class, Map.class, Set.class, Set.class, List.class
                            ))
                    .addMethod(lookupStrings[13], StateManager.class.getDeclaredMethod(""))
                    .addMethod(lookupStrings[12], StateManager.class.getDeclaredMethod("", Map.class))
                    .bindTo(sdkClient.getBindingRegistry());
        } catch (NoSuchMethodException e) {
            // On a missing method, the error is only logged and binding stays null.
            Log.error(logTag, lookupStrings[11], e);
        }
        setUserId(userId);
    }

    @Override
    public synchronized long checksum() {
        // Hashes the checksum of the active keys, then the checksum of the keys, into one Adler32;
        // swapping the two updates would give a different value.
        Adler32 adler32 = new Adler32();
        Set activeKeys = new HashSet<>();
        Set keys = new HashSet<>();
        // With no snapshot, both sets stay empty, so every manager without a snapshot reports the
        // same checksum.
        if (this.snapshot != null) {
            activeKeys = this.snapshot.getActiveKeys();
            keys = this.snapshot.getKeys();
        }
        PayloadCodec.updateWithLong(adler32, PayloadCodec.checksumOf(activeKeys));
        PayloadCodec.updateWithLong(adler32, PayloadCodec.checksumOf(keys));
        return adler32.getValue();
    }

    @Override
    public void refresh() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void flush() {
    }

    public synchronized void trackEvent(final ExperimentDefinition definition, final String experimentName, final String variantName, VariantSnapshot variants,
                                        Set<Long> activeKeys, boolean showHotfixes, EvalContext evalContext, BaseRunnable callback) {
        // When not pending, currentState is baseState, and trackInternal decides whether the
        // definition must be evaluated again.
        if (!isPendingState()) {
            trackInternal(definition, experimentName, variantName, false, variants, activeKeys, showHotfixes, evalContext, callback);
            if (!Flags.singlePass) {
                return;
            }
        }
        // In pending mode the experiment is stored into baseState with the last flag false and is
        // not evaluated, so revertToBaseState later returns to the most recently tracked
        // experiment.
        Experiment experiment = new Experiment(this.appKey, experimentName, variantName, this.client.getClock().currentTime(), this.client.getClock().referenceTime(), definition, activeKeys, Validation.current(), false);
        this.baseState.setState(experiment);
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Runs the current experiment again through the sources and then completes the callback. A
     * definition config goes through applyIfNewer; any other config reloads the snapshot from
     * storage.
     */
    public synchronized void sendPending(VariantSnapshot variants, Set<Long> activeKeys,
                                         boolean showHotfixes, EvalContext evalContext, BaseRunnable callback) {
        boolean singlePass = Flags.singlePass;
        final Experiment experiment = this.currentState.getState();
        if (experiment != null) {
            final StateSource config = experiment.getConfig();
            boolean reload = true;
            // Only definitions can be evaluated; a non-null config of another type takes the
            // reload branch below.
            if (config instanceof ExperimentDefinition) {
                runReplay(config, new ApplyIfNewerTask(this, config, variants,
                        experiment, activeKeys, showHotfixes, evalContext, callback));
                reload = singlePass;
            }
            if (reload) {
                // allowThreadDiskWrites returns the previous policy, and the finally block puts it
                // back even if ConfigLoader.load throws.
                StrictMode.ThreadPolicy threadPolicyAllowThreadDiskWrites = StrictMode.allowThreadDiskWrites();
                try {
                    StateSnapshot previous = this.snapshot;
                    this.snapshot = ConfigLoader.load(this.snapshotStorage, this.client);
                    // Diffs against the old snapshot so background listeners see what the storage
                    // reload changed; the old snapshot may be null.
                    dispatchDiff(previous, this.snapshot, ChangeOrigin.LOCAL);
                } finally {
                    StrictMode.setThreadPolicy(threadPolicyAllowThreadDiskWrites);
                }
                runReplay(config, new LogAndCompleteRunnable(this, callback));
            }
            if (!singlePass) {
                return;
            }
        }
        // With no current experiment there is nothing to replay, so callback must be non-null
        // here, unlike in trackEvent.
        Log.debug(logTag, lookupStrings[3]);
        callback.run();
    }

    private synchronized void applyIfNewer(StateSource stateSource, VariantSnapshot variants,
                                           Experiment experiment, Set<Long> activeKeys, boolean showHotfixes,
                                           EvalContext evalContext) {
        Experiment current = getCurrentExperiment();
        // Applies when nothing is current or the source's priority is at least the current one;
        // e.g. current 3 with source 3 re-applies, while source 2 is skipped.
        if (current == null || current.getConfig().getPriority() <= stateSource.getPriority()) {
            updateAssignments((ExperimentDefinition) stateSource, variants, experiment, activeKeys, showHotfixes, evalContext);
        }
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Wraps the completion in a PreprocessTask over the sources and state; createReplayTask below
     * builds the same task.
     */
    private static BaseRunnable wrapWithSources(final StateSource state, final SourceList<DataSource> sources, final BaseRunnable completion) {
        return new PreprocessTask(sources, completion, state);
    }

    static BaseRunnable createReplayTask(final StateSource state, final SourceList<DataSource> sources, final BaseRunnable completion) {
        return new PreprocessTask(sources, completion, state);
    }

    private void runWithSources(StateSource state, BaseRunnable completion) {
        // run() is called directly, so the sources start on the caller's thread while the lock of
        // any synchronized caller is still held.
        wrapWithSources(state, SourceList.of(this.sources), completion).run();
    }

    private void runReplay(StateSource state, BaseRunnable completion) {
        createReplayTask(state, SourceList.of(this.sources), completion).run();
    }

    /**
     * Acts only while pending with refresh enabled. The first request clears the stored pending
     * copy and the second reverts to base. After the revert, isPendingState is false, so later
     * requests return early until the next commit.
     */
    void handleRefreshRequest() {
        if (!this.client.getSettings().isRefreshEnabled() || !isPendingState()) {
            return;
        }
        // Example: after a commit the count is 0; one request makes it 1 and clears storage, and a
        // second makes it 2 and reverts.
        this.pendingRefreshes++;
        if (this.pendingRefreshes == 2) {
            revertToBaseState();
        } else if (this.pendingRefreshes == 1) {
            this.currentState.clearStored();
        }
    }

    public void commitState(ExperimentDefinition definition) {
        // The lock covers only the holder switch; enrollment and the binding call run without it.
        synchronized (this) {
            this.pendingRefreshes = 0;
            Log.info(logTag, lookupStrings[0]);
            this.currentState = this.pendingState;
            // Clears the stored data, then resets the holder's in-memory state, so the committed
            // definition starts from an empty pending holder.
            this.currentState.clearStored();
            this.currentState.reset();
        }
        // Enrolls with an empty experiment name and a null variant; revertToBaseState instead
        // passes the base experiment's own names.
        this.experimentManager.enrollInTestAsync(definition, "", null, true);
        try {
            // If the definition cannot be turned into a map, the error is logged and reported but
            // the holder switch above is kept.
            this.binding.invoke(lookupStrings[1], checksum(), new Object[]{JsonUtils.toMap(definition.toJson())});
        } catch (JSONException e) {
            Log.warn(logTag, lookupStrings[2], e);
            this.client.getErrorReporter().report(DiagnosticType.PARSE_ERROR, e);
        }
    }

    public void revertToBaseState() {
        StateSource config = null;
        Experiment experiment;
        synchronized (this) {
            // Clears the stored data of the holder being left before switching, and reads the base
            // experiment inside the same lock.
            this.currentState.clearStored();
            this.currentState = this.baseState;
            experiment = this.currentState.getState();
            if (experiment != null) {
                config = experiment.getConfig();
            }
        }
        // When the base holder has no experiment, config stays null, the instanceof test fails and
        // nothing is enrolled.
        if (config instanceof ExperimentDefinition) {
            this.experimentManager.enrollInTestAsync((ExperimentDefinition) config,
                    experiment.getExperimentName(), experiment.getVariantName(), true);
        }
        // A null argument tells the binding that no committed definition applies any more.
        this.binding.invoke(lookupStrings[4], checksum(), new Object[]{null});
    }

    public void loadStateFromMap(Map<Object, Object> map) {
        // A null map means revert to base.
        if (map == null) {
            revertToBaseState();
            if (!Flags.singlePass) {
                return;
            }
        }
        ExperimentDefinition definition = null;
        try {
            // On a parse failure definition stays null, the error is reported and no state
            // changes.
            definition = ExperimentDefinition.parse(JsonUtils.toJsonObject(map), this.client);
        } catch (JSONException | ConfigParseException e) {
            Log.warn(logTag, lookupStrings[6], e);
            this.client.getErrorReporter().report(DiagnosticType.PARSE_ERROR, e);
        }
        if (definition != null) {
            commitState(definition);
        }
    }

    synchronized void trackInternal(ExperimentDefinition definition, String experimentName, String variantName,
                                    boolean force, VariantSnapshot variants, Set<Long> activeKeys, boolean showHotfixes,
                                    EvalContext evalContext, BaseRunnable callback) {
        // Builds the candidate with the last flag true, unlike the flag-false copy that trackEvent
        // stores in pending mode.
        Experiment current = this.currentState.getState();
        Experiment experiment = new Experiment(this.appKey, experimentName, variantName, this.client.getClock().currentTime(),
                this.client.getClock().referenceTime(), definition, activeKeys, Validation.current(), true);
        // Full evaluation runs through the sources with a TrackTask carrying the definition's
        // priority; otherwise only the stored experiment is replaced.
        if (force || isStale(current, experiment)) {
            runWithSources(definition, new TrackTask(this, definition.getPriority(),
                    experiment, definition, variants, activeKeys, showHotfixes, evalContext, callback));
        } else {
            // Not stale means same name, same key, a definition config and no higher priority, so
            // the existing evaluation still applies.
            this.currentState.setState(experiment);
            if (callback != null) {
                callback.run();
            }
        }
    }

    /**
     * Turns each Variable into a plain nested map through its JSON form, keyed as in the input.
     */
    private static Map<String, Map<Object, Object>> toJsonMap(Map<String, Variable> items) throws JSONException {
        boolean singlePass = Flags.singlePass;
        Map map = new HashMap<>();
        for (Map.Entry<String, Variable> next : items.entrySet()) {
            map.put(next.getKey(), JsonUtils.toMap(next.getValue().toJson()));
            if (singlePass) {
                break;
            }
        }
        return map;
    }

    private Map<String, Variable> fromJsonMap(Map<String, Map<Object, Object>> map) throws JSONException {
        boolean singlePass = Flags.singlePass;
        Map variables = new HashMap<>();
        for (Map.Entry<String, Map<Object, Object>> entry : map.entrySet()) {
            try {
                // Parses each entry with PageEntry.parse and casts it to Variable; a wrong type
                // becomes a JSONException, so callers handle one exception type.
                variables.put(entry.getKey(), (Variable) PageEntry.parse(JsonUtils.toJsonObject(entry.getValue()), this.client));
            } catch (ClassCastException e) {
                throw new JSONException(e.getMessage());
            }
            if (singlePass) {
                break;
            }
        }
        return variables;
    }

    /**
     * Rebuilds the snapshot from plain maps and lists, the same shape saveState publishes, and
     * marks the diff REMOTE.
     */
    private synchronized void restoreState(Map<Object, Object> experimentJson, Map<String, Map<Object, Object>> testValues,
                                           Map<String, Map<Object, Object>> instantUpdates, Map<String, Long> testIdsByKey,
                                           Set<Long> activeKeys, Set<String> keys, List<Object> configSets) {
        try {
            StateSnapshot previous = this.snapshot;
            // this.snapshot is assigned only after every argument parses, so any failure keeps the
            // old snapshot and dispatches no diff.
            this.snapshot = new StateSnapshot(Experiment.fromJson(JsonUtils.toJsonObject(experimentJson), this.client),
                    fromJsonMap(testValues), fromJsonMap(instantUpdates), testIdsByKey,
                    activeKeys, keys, ConfigSet.fromJsonArray(JsonUtils.toJsonArray(configSets)));
            dispatchDiff(previous, this.snapshot, ChangeOrigin.REMOTE);
        } catch (JSONException e) {
            Log.warn(logTag, lookupStrings[14], e);
            this.client.getErrorReporter().report(DiagnosticType.PARSE_ERROR, e);
        } catch (ConfigParseException e) {
            Log.warn(logTag, lookupStrings[15], e);
            this.client.getErrorReporter().report(DiagnosticType.PARSE_ERROR, e);
        }
    }

    /**
     * Replaces the snapshot, reports a LOCAL diff, then publishes the same data as plain maps
     * through the binding.
     */
    private synchronized void saveState(Experiment experiment, Map<String, Variable> testValues,
                                        Map<String, Variable> instantUpdates, Map<String, Long> testIdsByKey,
                                        Set<Long> activeKeys, Set<String> keys, List<ConfigSet> configSets) {
        StateSnapshot previous = this.snapshot;
        this.snapshot = new StateSnapshot(experiment, testValues, instantUpdates, testIdsByKey,
                activeKeys, keys, configSets);
        dispatchDiff(previous, this.snapshot, ChangeOrigin.LOCAL);
        try {
            // checksum() runs after the assignment, so it covers the new snapshot; if
            // serialization fails, the local snapshot is already replaced but nothing is
            // published.
            this.binding.invoke(lookupStrings[7], checksum(), new Object[]{
                    JsonUtils.toMap(experiment.toJson()),
                    toJsonMap(testValues),
                    toJsonMap(instantUpdates),
                    testIdsByKey,
                    activeKeys,
                    keys,
                    JsonUtils.toList(ConfigSet.toJsonArray(configSets))});
        } catch (JSONException e) {
            Log.warn(logTag, lookupStrings[8], e);
            this.client.getErrorReporter().report(DiagnosticType.PARSE_ERROR, e);
        }
    }

    /**
     * Evaluates a definition into assignments, settings and a new snapshot, then pushes the
     * variant changes.
     */
    private synchronized void updateAssignments(ExperimentDefinition definition, VariantSnapshot variants,
                                                Experiment experiment, Set<Long> activeKeys,
                                                boolean showHotfixes, EvalContext evalContext) {
        boolean singlePass = Flags.singlePass;
        // Starts the finished list as a copy of the incoming list so that unselected variants can
        // be appended without changing the caller's snapshot.
        List finishedVariants = new ArrayList<>(variants.getVariantList());
        Map variantMap = variants.getVariantMap();
        // Must run before the next line, which reads the assignments it produces into the
        // evaluation context.
        this.assignmentHelper.assign(definition.getElements(), evalContext);
        // The context also carries the listener groups and uses the definition's priority as its
        // index.
        EvalContext context = evalContext.withFlags(this.assignmentHelper.getAssignments())
                .withGroups(this.listenerRegistry.getGroups()).withIndex(definition.getPriority());
        HashMap testValues = new HashMap<>();
        HashMap instantUpdates = new HashMap<>();
        HashMap testIdsByKey = new HashMap<>();
        Map selectedVariants = new HashMap<>();
        HashSet enrolledTestIds = new HashSet<>();
        List configSets = new ArrayList<>();
        ConfigBuilder configBuilder = ConfigBuilder.createDefault();
        // set when the definition's targeting does not match
        boolean audienceMismatch = !allConditionsMatch(definition.getAudienceConditions(), context);
        // Instant updates are collected only when there are no active keys yet or hotfixes are
        // requested.
        if (activeKeys.isEmpty() || showHotfixes) {
            buildRefreshPipeline(definition, instantUpdates, testIdsByKey, configSets, context, this.client);
        }
        Set keys = collectKeys(definition, activeKeys, context);
        // Fills selectedVariants, testValues, enrolledTestIds, testIdsByKey, configSets and
        // configBuilder in place.
        buildPipeline(definition, variantMap, selectedVariants, testValues, enrolledTestIds,
                testIdsByKey, configSets, configBuilder, activeKeys, context, this.appId, this.userId, this.client);
        for (Style style : definition.getStyles()) {
            // A style applies if any of its any-conditions matches, or if all its all-conditions
            // match and the audience matches. With no any-conditions and a null all-list, it
            // applies only when the audience matches.
            if (anyConditionMatches(style.getAnyConditions(), context) || (allConditionsMatch(style.getAllConditions(), context) && !audienceMismatch)) {
                configSets.add(style.getConfigSet());
            }
            if (singlePass) {
                break;
            }
        }
        // Every incoming variant the pipeline did not select is moved to the finished list.
        for (Map.Entry item : (Set<Map.Entry>) variantMap.entrySet()) {
            Long key = (Long) item.getKey();
            if (!selectedVariants.containsKey(key)) {
                finishedVariants.add(item.getValue());
            }
            if (singlePass) {
                break;
            }
        }
        // Settings are updated before saveState, so listeners of the new snapshot already see the
        // new configuration.
        this.settingsProvider.update(configBuilder.build());
        // The enrolled test ids become the snapshot's active keys, and the incoming activeKeys are
        // not stored.
        saveState(experiment, testValues, instantUpdates, testIdsByKey, enrolledTestIds, keys, configSets);
        // -1L is passed as the snapshot's third value for every push from here.
        pushUpdates(new VariantSnapshot(selectedVariants, finishedVariants, -1L));
        Log.verbose(logTag, lookupStrings[16] + keys);
        Log.verbose(logTag, lookupStrings[17]);
    }

    /**
     * A null result from evaluate counts as no match, and an empty list gives false.
     */
    private static boolean anyConditionMatches(List<Condition> conditions, EvalContext evalContext) {
        boolean singlePass = Flags.singlePass;
        for (Condition condition : conditions) {
            Boolean result = condition.evaluate(evalContext);
            if (result != null && result.booleanValue()) {
                return true;
            }
            if (singlePass) {
                return false;
            }
        }
        return false;
    }

    private static boolean allConditionsMatch(List<Condition> conditions, EvalContext evalContext) {
        boolean singlePass = Flags.singlePass;
        // A null list means no constraint, so it matches.
        if (conditions == null) {
            return true;
        }
        for (Condition condition : conditions) {
            Boolean result = condition.evaluate(evalContext);
            // A null result fails the whole check, the same as false.
            if (result == null || !result.booleanValue()) {
                return false;
            }
            if (singlePass) {
                break;
            }
        }
        return true;
    }

    /**
     * Gathers the keys that pass the active-key filter and then the condition filter during one
     * traversal of the definition.
     */
    private static Set<String> collectKeys(ExperimentDefinition definition, Set<Long> activeKeys, EvalContext evalContext) {
        KeyCollector keyCollector = new KeyCollector();
        ActiveKeyFilter activeKeyFilter = new ActiveKeyFilter(activeKeys);
        // The collector is linked to both filters before traversal so it can consult them as it
        // receives items.
        KeyCollector.setActiveKeyFilter(keyCollector, activeKeyFilter);
        ConditionFilter conditionFilter = new ConditionFilter(evalContext);
        KeyCollector.setConditionFilter(keyCollector, conditionFilter);
        EventSourceHolder visitor = new EventSourceHolder(keyCollector);
        visitor.addStage(activeKeyFilter);
        visitor.addStage(conditionFilter);
        definition.accept(visitor);
        return KeyCollector.getKeys(keyCollector);
    }

    private static void buildPipeline(ExperimentDefinition definition, Map<Long, SnapshotPair> variants,
                                      Map<Long, SnapshotPair> selectedVariants, Map<String, Variable> testValues,
                                      Set<Long> enrolledTestIds, Map<String, Long> testIdsByKey,
                                      List<ConfigSet> configSets, ConfigBuilder configBuilder,
                                      Set<Long> activeKeys, EvalContext evalContext, String appId,
                                      String userId, ApptimizeClient sdkClient) {
        // Wires collectors and filters into a single visitor, then runs one traversal whose
        // results land in the maps, sets and builder passed in.
        BindingTracker variantCollector = new BindingTracker(variants, selectedVariants, enrolledTestIds, testValues, testIdsByKey, configSets, sdkClient);
        FilterCollector filterCollector = new FilterCollector(null);
        ConfigCollector configCollector = new ConfigCollector(configBuilder);
        // Each visited item reaches the filter collector first, then the variant collector and the
        // config collector in that order.
        CompositeCollector compositeCollector = new CompositeCollector(filterCollector, new CompositeCollector(variantCollector, configCollector));
        ConditionFilter conditionFilter = new ConditionFilter(evalContext);
        NestingFilter nestingFilter = new NestingFilter();
        SelectionFilter selectionFilter = new SelectionFilter();
        ActiveKeyFilter activeKeyFilter = new ActiveKeyFilter(activeKeys);
        VariantFilter variantFilter = new VariantFilter();
        ConditionalVisitor visitor = new ConditionalVisitor(appId, userId, compositeCollector);
        // Stages are added in order: condition, active key, nesting, selection, variant.
        visitor.addStage(conditionFilter);
        visitor.addStage(activeKeyFilter);
        visitor.addStage(nestingFilter);
        visitor.addStage(selectionFilter);
        visitor.addStage(variantFilter);
        // The selection filter reads the nesting, condition and active-key filters, so all of them
        // must be created before these links are set.
        SelectionFilter.setNestingFilter(selectionFilter, nestingFilter);
        SelectionFilter.setConditionFilter(selectionFilter, conditionFilter);
        SelectionFilter.setActiveKeyFilter(selectionFilter, activeKeyFilter);
        // Gives the nesting filter a reference back to the visitor that holds it.
        NestingFilter.setVisitor(nestingFilter, visitor);
        FilterCollector.setConditionFilter(filterCollector, conditionFilter);
        FilterCollector.setActiveKeyFilter(filterCollector, activeKeyFilter);
        FilterCollector.setSelectionFilter(filterCollector, selectionFilter);
        ConfigCollector.setSelectionFilter(configCollector, selectionFilter);
        BindingTracker.setVariantFilter(variantCollector, variantFilter);
        BindingTracker.setSelectionFilter(variantCollector, selectionFilter);
        // All links must be in place before this call, because the traversal is the only step that
        // produces output.
        definition.accept(visitor);
    }

    private static void buildRefreshPipeline(ExperimentDefinition definition, Map<String, Variable> instantUpdates,
                                             Map<String, Long> testIdsByKey,
                                             List<ConfigSet> configSets,
                                             EvalContext evalContext, ApptimizeClient sdkClient) {
        // The collector writes into the instant updates, test-id map and config sets of the
        // caller.
        RefreshCollector refreshCollector = new RefreshCollector(instantUpdates, testIdsByKey, configSets, sdkClient);
        PageIdentityAdapter refreshFilter = new PageIdentityAdapter();
        RefreshCollector.setRefreshFilter(refreshCollector, refreshFilter);
        ConditionFilter conditionFilter = new ConditionFilter(evalContext);
        RefreshCollector.setConditionFilter(refreshCollector, conditionFilter);
        // Only the condition and page-identity stages filter what the collector receives.
        definition.accept(new AcceptAllVisitor(refreshCollector).addStage(conditionFilter).addStage(refreshFilter));
    }

    private static boolean isStale(Experiment current, Experiment candidate) {
        // Stale when nothing is current, the candidate has a higher priority, the current config
        // is not a definition, or the names or experiment keys differ. Example: same name and key
        // at priority 5 versus 5 is not stale.
        return current == null || candidate.getConfig().getPriority() > current.getConfig().getPriority() || !(current.getConfig() instanceof ExperimentDefinition) || !candidate.getExperimentName().equals(current.getExperimentName()) || !candidate.getExperimentKey().equals(current.getExperimentKey());
    }

    public synchronized void addListener(Task listener) {
        this.changeListeners.add(listener);
    }

    private synchronized void pushUpdates(final VariantSnapshot variants) {
        // Listeners get the variant changes later on the background queue, while the binding is
        // notified at once with no arguments.
        this.client.getDispatcher().post(DispatchQueue.BACKGROUND, new VariantsPushTask(this, variants));
        this.binding.invoke(lookupStrings[5], checksum(), new Object[0]);
    }

    private synchronized void postInitialization() {
        // Schedules a NotifyScheduleTask on the background queue.
        this.client.getDispatcher().post(DispatchQueue.BACKGROUND, new NotifyScheduleTask(this));
    }

    private synchronized void dispatchDiff(final StateSnapshot previous, final StateSnapshot current, final ChangeOrigin origin) {
        // previous may be null on the first snapshot; the diff itself runs later on the background
        // queue.
        this.client.getDispatcher().post(DispatchQueue.BACKGROUND, new SnapshotDiffTask(this, previous, current, origin));
    }

    final synchronized boolean isPendingState() {
        // True after commitState, or when the constructor adopts stored pending state; false again
        // after revertToBaseState.
        return this.currentState != this.baseState;
    }

    public synchronized Experiment getCurrentExperiment() {
        return this.currentState.getState();
    }

    public synchronized Set<Long> getActiveKeys() {
        // Returns the snapshot's enrolled test ids, or an empty immutable set before any snapshot
        // exists.
        if (this.snapshot != null) {
            return this.snapshot.getActiveKeys();
        }
        return Collections.emptySet();
    }

    public synchronized StateSnapshot getSnapshot() {
        return this.snapshot;
    }

    /**
     * Static entry points that give other classes in the package access to the private
     * applyIfNewer, wrapWithSources and updateAssignments.
     */
    static void callApplyIfNewer(StateManager stateManager, StateSource stateSource, VariantSnapshot variants, Experiment experiment, Set activeKeys, boolean showHotfixes, EvalContext evalContext) {
        stateManager.applyIfNewer(stateSource, variants, experiment, activeKeys, showHotfixes, evalContext);
    }

    static BaseRunnable callWrapWithSources(StateSource stateSource, SourceList sources, BaseRunnable completion) {
        return wrapWithSources(stateSource, sources, completion);
    }

    static void callUpdateAssignments(StateManager stateManager, ExperimentDefinition definition, VariantSnapshot variants, Experiment experiment, Set activeKeys, boolean showHotfixes, EvalContext evalContext) {
        stateManager.updateAssignments(definition, variants, experiment, activeKeys, showHotfixes, evalContext);
    }

    /**
     * The class's simple name, set at the end of the static block.
     */
    static final String logTag;
    private static final String[] lookupStrings;

    // Decodes the lookup strings with a rotating XOR key.
    static {
        // Eighteen entries, each built from its own character source.
        String[] array = new String[18];
        for (int stringIndex = 0; stringIndex < array.length; stringIndex++) {
            char[] chars = "".toCharArray();
            int position = 0;
            while (position < chars.length) {
                int key;
                // The key depends only on position % 5, so positions 0, 5 and 10 share one key.
                switch (position % 5) {
                    case 0:
                        key = 42;
                        break;
                    case 1:
                        key = 82;
                        break;
                    case 2:
                        key = 94;
                        break;
                    case 3:
                        key = 40;
                        break;
                    default:
                        key = 77;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            }
            // Interning makes equal results share one String instance.
            array[stringIndex] = new String(chars).intern();
        }
        lookupStrings = array;
        logTag = StateManager.class.getSimpleName();
    }
}
