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

public class StateManager implements Receiver {
    private final AssignmentHelper assignmentHelper;
    private final ApptimizeClient context;
    private Binding binding;

    final ExperimentManager experimentManager;
    private String userId;

    private final String appId;
    private final StateHolder baseState;
    private final StateHolder pendingState;
    StateHolder currentState;
    private final SettingsProvider storage;
    private ListenerRegistry settings;
    private int pendingRefreshes = 0;

    private EditableStorage sourceProvider;
    private final List<DataSource> sources;
    List<Task> changeListeners;
    private StateSnapshot snapshot;

    private final String appKey;

    public StateManager(StateHolder stateHolder, EditableStorage sourceProvider, EditableStorage snapshot,
                        List<DataSource> list, ExperimentManager experimentManager2, SettingsProvider settingsProvider,
                        AssignmentHelper assignmentHelper, String str, String str2, String str3,
                        ApptimizeClient sdkClient, ListenerRegistry settings) {
        this.changeListeners = new CopyOnWriteArrayList();
        this.currentState = stateHolder;
        this.baseState = stateHolder;
        this.sourceProvider = sourceProvider;
        this.sources = list;
        this.experimentManager = experimentManager2;
        this.storage = settingsProvider;
        this.assignmentHelper = assignmentHelper;
        this.appId = str;
        this.appKey = str3;
        this.context = sdkClient;
        this.settings = settings;
        setUserId(str2);
        Log.info(logTag, lookupStrings[10]);
        this.pendingState = new StateHolder(snapshot, this.context, true);
        if (this.pendingState.getState() != null) {
            this.currentState = this.pendingState;
            this.pendingState.clearStored();
        }
        try {
            this.binding = new ObjectBindingBuilder(this).addMethod(lookupStrings[9],
                            StateManager.class.getDeclaredMethod(
                                    "",
                                    Map.class, Map.class, Map.class, Map.class, Set.class, Set.class, List.class
                            ))
                    .addMethod(lookupStrings[13], StateManager.class.getDeclaredMethod(""))
                    .addMethod(lookupStrings[12], StateManager.class.getDeclaredMethod("", Map.class))
                    .bindTo(sdkClient.getBindingRegistry());
        } catch (NoSuchMethodException e) {
            Log.error(logTag, lookupStrings[11], e);
        }
        setUserId(str2);
    }

    @Override
    public synchronized long checksum() {
        Adler32 adler32;
        adler32 = new Adler32();
        Set initial = new HashSet<>();
        Set initial2 = new HashSet<>();
        if (this.snapshot != null) {
            initial = this.snapshot.getActiveKeys();
            initial2 = this.snapshot.getKeys();
        }
        PayloadCodec.updateWithLong(adler32, PayloadCodec.checksumOf(initial));
        PayloadCodec.updateWithLong(adler32, PayloadCodec.checksumOf(initial2));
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
                                        Set<Long> activeKeys, boolean z, EvalContext evalContext, BaseRunnable callback) {
        if (!isPendingState()) {
            trackInternal(definition, experimentName, variantName, false, variants, activeKeys, z, evalContext, callback);
            if (!Flags.singlePass) {
                return;
            }
        }
        Experiment experiment = new Experiment(this.appKey, experimentName, variantName, this.context.getClock().currentTime(), this.context.getClock().referenceTime(), definition, activeKeys, Validation.current(), false);
        this.baseState.setState(experiment);
        if (callback != null) {
            callback.run();
        }
    }

    public synchronized void sendPending(VariantSnapshot variants, Set<Long> activeKeys,
                                         boolean z, EvalContext evalContext, BaseRunnable callback) {
        boolean singlePass = Flags.singlePass;
        final Experiment experiment = this.currentState.getState();
        if (experiment != null) {
            final StateSource stateSourceF = experiment.getConfig();
            boolean reload = true;
            if (stateSourceF instanceof ExperimentDefinition) {
                runReplay(stateSourceF, new ApplyIfNewerTask(this, stateSourceF, variants,
                        experiment, activeKeys, z, evalContext, callback));
                reload = singlePass;
            }
            if (reload) {
                StrictMode.ThreadPolicy threadPolicyAllowThreadDiskWrites = StrictMode.allowThreadDiskWrites();
                try {
                    StateSnapshot snapshot = this.snapshot;
                    this.snapshot = ConfigLoader.load(this.sourceProvider, this.context);
                    dispatchDiff(snapshot, this.snapshot, ChangeOrigin.LOCAL);
                } finally {
                    StrictMode.setThreadPolicy(threadPolicyAllowThreadDiskWrites);
                }
                runReplay(stateSourceF, new LogAndCompleteRunnable(this, callback));
            }
            if (!singlePass) {
                return;
            }
        }
        Log.debug(logTag, lookupStrings[3]);
        callback.run();
    }

    private synchronized void applyIfNewer(StateSource stateSource, VariantSnapshot variants,
                                           Experiment experiment, Set<Long> activeKeys, boolean z,
                                           EvalContext evalContext) {
        Experiment activeBucket = getCurrentExperiment();
        if (activeBucket == null || activeBucket.getConfig().getPriority() <= stateSource.getPriority()) {
            updateAssignments((ExperimentDefinition) stateSource, variants, experiment, activeKeys, z, evalContext);
        }
    }

    public void setUserId(String str) {
        this.userId = str;
    }

    private static BaseRunnable wrapWithSources(final StateSource state, final SourceList<DataSource> sources, final BaseRunnable appConfig) {
        return new PreprocessTask(sources, appConfig, state);
    }

    static BaseRunnable createReplayTask(final StateSource state, final SourceList<DataSource> sources, final BaseRunnable appConfig) {
        return new PreprocessTask(sources, appConfig, state);
    }

    private void runWithSources(StateSource state, BaseRunnable appConfig) {
        wrapWithSources(state, SourceList.of(this.sources), appConfig).run();
    }

    private void runReplay(StateSource state, BaseRunnable run) {
        createReplayTask(state, SourceList.of(this.sources), run).run();
    }

    void handleRefreshRequest() {
        if (!this.context.getSettings().isRefreshEnabled() || !isPendingState()) {
            return;
        }
        this.pendingRefreshes++;
        if (this.pendingRefreshes == 2) {
            revertToBaseState();
        } else if (this.pendingRefreshes == 1) {
            this.currentState.clearStored();
        }
    }

    public void commitState(ExperimentDefinition definition) {
        synchronized (this) {
            this.pendingRefreshes = 0;
            Log.info(logTag, lookupStrings[0]);
            this.currentState = this.pendingState;
            this.currentState.clearStored();
            this.currentState.reset();
        }
        this.experimentManager.enrollInTestAsync(definition, "", null, true);
        try {
            this.binding.invoke(lookupStrings[1], checksum(), new Object[]{JsonUtils.toMap(definition.toJson())});
        } catch (JSONException e) {
            Log.warn(logTag, lookupStrings[2], e);
            this.context.getErrorReporter().report(DiagnosticType.PARSE_ERROR, e);
        }
    }

    public void revertToBaseState() {
        StateSource stateSourceF = null;
        Experiment experiment;
        synchronized (this) {
            this.currentState.clearStored();
            this.currentState = this.baseState;
            experiment = this.currentState.getState();
            if (experiment != null) {
                stateSourceF = experiment.getConfig();
            }
        }
        if (stateSourceF instanceof ExperimentDefinition) {
            this.experimentManager.enrollInTestAsync((ExperimentDefinition) stateSourceF,
                    experiment.getExperimentName(), experiment.getVariantName(), true);
        }
        this.binding.invoke(lookupStrings[4], checksum(), new Object[]{null});
    }

    public void loadStateFromMap(Map<Object, Object> map) {
        if (map == null) {
            revertToBaseState();
            if (!Flags.singlePass) {
                return;
            }
        }
        ExperimentDefinition experimentDefinitionParse = null;
        try {
            experimentDefinitionParse = ExperimentDefinition.parse(JsonUtils.toJsonObject(map), this.context);
        } catch (JSONException | ConfigParseException e) {
            Log.warn(logTag, lookupStrings[6], e);
            this.context.getErrorReporter().report(DiagnosticType.PARSE_ERROR, e);
        }
        if (experimentDefinitionParse != null) {
            commitState(experimentDefinitionParse);
        }
    }

    synchronized void trackInternal(ExperimentDefinition definition, String experimentName, String variantName,
                                    boolean z, VariantSnapshot variants, Set<Long> activeKeys, boolean z2,
                                    EvalContext evalContext, BaseRunnable callback) {
        Experiment experimentA = this.currentState.getState();
        Experiment experiment = new Experiment(this.appKey, experimentName, variantName, this.context.getClock().currentTime(),
                this.context.getClock().referenceTime(), definition, activeKeys, Validation.current(), true);
        if (z || isStale(experimentA, experiment)) {
            runWithSources(definition, new TrackTask(this, definition.getPriority(),
                    experiment, definition, variants, activeKeys, z2, evalContext, callback));
        } else {
            this.currentState.setState(experiment);
            if (callback != null) {
                callback.run();
            }
        }
    }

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
        Map hashMap = new HashMap<>();
        for (Map.Entry<String, Map<Object, Object>> entry : map.entrySet()) {
            try {
                hashMap.put(entry.getKey(), (Variable) PageEntry.parse(JsonUtils.toJsonObject(entry.getValue()), this.context));
            } catch (ClassCastException e) {
                throw new JSONException(e.getMessage());
            }
            if (singlePass) {
                break;
            }
        }
        return hashMap;
    }

    private synchronized void restoreState(Map<Object, Object> map, Map<String, Map<Object, Object>> stringObjectMap,
                                           Map<String, Map<Object, Object>> bitmap, Map<String, Long> stringLongMap,
                                           Set<Long> activeKeys, Set<String> keys, List<Object> objects) {
        try {
            if (false) {
                throw (ConfigParseException) null;
            }
            StateSnapshot stateSnapshot = this.snapshot;
            this.snapshot = new StateSnapshot(Experiment.fromJson(JsonUtils.toJsonObject(map), this.context),
                    fromJsonMap(stringObjectMap), fromJsonMap(bitmap), stringLongMap,
                    activeKeys, keys, ConfigSet.fromJsonArray(JsonUtils.toJsonArray(objects)));
            dispatchDiff(stateSnapshot, this.snapshot, ChangeOrigin.REMOTE);
        } catch (JSONException e) {
            Log.warn(logTag, lookupStrings[14], e);
            this.context.getErrorReporter().report(DiagnosticType.PARSE_ERROR, e);
        } catch (ConfigParseException e2) {
            Log.warn(logTag, lookupStrings[15], e2);
            this.context.getErrorReporter().report(DiagnosticType.PARSE_ERROR, e2);
        }
    }

    private synchronized void saveState(Experiment experiment, Map<String, Variable> stringSettings,
                                        Map<String, Variable> stringMap, Map<String, Long> stringLongMap,
                                        Set<Long> activeKeys, Set<String> keys, List<ConfigSet> list) {
        StateSnapshot stateSnapshot = this.snapshot;
        this.snapshot = new StateSnapshot(experiment, stringSettings, stringMap, stringLongMap,
                activeKeys, keys, list);
        dispatchDiff(stateSnapshot, this.snapshot, ChangeOrigin.LOCAL);
        try {
            Binding binding = this.binding;
            String str = lookupStrings[7];
            long jComputeChecksum = checksum();
            Object[] objArr = new Object[7];
            objArr[0] = JsonUtils.toMap(experiment.toJson());
            objArr[1] = toJsonMap(stringSettings);
            objArr[2] = toJsonMap(stringMap);
            objArr[3] = stringLongMap;
            objArr[4] = activeKeys;
            objArr[5] = keys;
            objArr[6] = JsonUtils.toList(ConfigSet.toJsonArray(list));
            binding.invoke(str, jComputeChecksum, objArr);
        } catch (JSONException e) {
            Log.warn(logTag, lookupStrings[8], e);
            this.context.getErrorReporter().report(DiagnosticType.PARSE_ERROR, e);
        }
    }

    private synchronized void updateAssignments(ExperimentDefinition definition, VariantSnapshot variants,
                                                Experiment experiment, Set<Long> activeKeys,
                                                boolean z, EvalContext evalContext) {
        boolean singlePass = Flags.singlePass;
        List list = new ArrayList<>(variants.getVariantList());
        Map variantMap = variants.getVariantMap();
        this.assignmentHelper.assign(definition.getElements(), evalContext);
        EvalContext evalContextB = evalContext.withFlags(this.assignmentHelper.getAssignments())
                .withGroups(this.settings.getGroups()).withIndex(definition.getPriority());
        HashMap variables = new HashMap<>();
        HashMap refreshedVariables = new HashMap<>();
        HashMap stringLongMap = new HashMap<>();
        Map selectedVariants = new HashMap<>();
        HashSet latent = new HashSet<>();
        List arrayList = new ArrayList<>();
        ConfigBuilder configBuilder = ConfigBuilder.createDefault();
        // set when the definition's targeting does not match
        boolean z2 = !allConditionsMatch(definition.getAudienceConditions(), evalContextB);
        if (activeKeys.isEmpty() || z) {
            buildRefreshPipeline(definition, refreshedVariables, stringLongMap, arrayList, evalContextB, this.context);
        }
        Set setCollectKeys = collectKeys(definition, activeKeys, evalContextB);
        buildPipeline(definition, variantMap, selectedVariants, variables, latent,
                stringLongMap, arrayList, configBuilder, activeKeys, evalContextB, this.appId, this.userId, this.context);
        for (Style style : definition.getStyles()) {
            if (anyConditionMatches(style.getAnyConditions(), evalContextB) || (allConditionsMatch(style.getAllConditions(), evalContextB) && !z2)) {
                arrayList.add(style.getConfigSet());
            }
            if (singlePass) {
                break;
            }
        }
        for (Map.Entry item : (Set<Map.Entry>) variantMap.entrySet()) {
            Long key = (Long) item.getKey();
            if (!selectedVariants.containsKey(key)) {
                list.add(item.getValue());
            }
            if (singlePass) {
                break;
            }
        }
        this.storage.update(configBuilder.build());
        saveState(experiment, variables, refreshedVariables, stringLongMap, latent, setCollectKeys, arrayList);
        pushUpdates(new VariantSnapshot(selectedVariants, list, -1L));
        Log.verbose(logTag, lookupStrings[16] + setCollectKeys);
        Log.verbose(logTag, lookupStrings[17]);
    }

    private static boolean anyConditionMatches(List<Condition> list, EvalContext evalContext) {
        boolean z = Flags.singlePass;
        for (Condition condition : list) {
            Boolean boolEvaluate = condition.evaluate(evalContext);
            if (boolEvaluate != null && boolEvaluate.booleanValue()) {
                return true;
            }
            if (z) {
                return false;
            }
        }
        return false;
    }

    private static boolean allConditionsMatch(List<Condition> list, EvalContext evalContext) {
        boolean z = Flags.singlePass;
        if (list == null) {
            return true;
        }
        for (Condition condition : list) {
            Boolean boolEvaluate = condition.evaluate(evalContext);
            if (boolEvaluate == null || !boolEvaluate.booleanValue()) {
                return false;
            }
            if (z) {
                break;
            }
        }
        return true;
    }

    private static Set<String> collectKeys(ExperimentDefinition definition, Set<Long> experiences, EvalContext evalContext) {
        KeyCollector keyCollector = new KeyCollector();
        ActiveKeyFilter activeKeyFilter = new ActiveKeyFilter(experiences);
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
                                      Map<Long, SnapshotPair> selectedVariants, Map<String, Variable> stringSettings,
                                      Set<Long> latent, Map<String, Long> stringLongMap,
                                      List<ConfigSet> configSets, ConfigBuilder configBuilder,
                                      Set<Long> activeKeys, EvalContext evalContext, String currentAssignmentId,
                                      String pendingAssignmentId, ApptimizeClient sdkClient) {
        BindingTracker variantCollector = new BindingTracker(variants, selectedVariants, latent, stringSettings, stringLongMap, configSets, sdkClient);
        FilterCollector filterCollector = new FilterCollector(null);
        ConfigCollector configCollector = new ConfigCollector(configBuilder);
        CompositeCollector compositeCollector = new CompositeCollector(filterCollector, new CompositeCollector(variantCollector, configCollector));
        ConditionFilter conditionFilter = new ConditionFilter(evalContext);
        NestingFilter nestingFilter = new NestingFilter();
        SelectionFilter selectionFilter = new SelectionFilter();
        ActiveKeyFilter activeKeyFilter = new ActiveKeyFilter(activeKeys);
        VariantFilter variantFilter = new VariantFilter();
        ConditionalVisitor visitor = new ConditionalVisitor(currentAssignmentId, pendingAssignmentId, compositeCollector);
        visitor.addStage(conditionFilter);
        visitor.addStage(activeKeyFilter);
        visitor.addStage(nestingFilter);
        visitor.addStage(selectionFilter);
        visitor.addStage(variantFilter);
        SelectionFilter.setNestingFilter(selectionFilter, nestingFilter);
        SelectionFilter.setConditionFilter(selectionFilter, conditionFilter);
        SelectionFilter.setActiveKeyFilter(selectionFilter, activeKeyFilter);
        NestingFilter.setVisitor(nestingFilter, visitor);
        FilterCollector.setConditionFilter(filterCollector, conditionFilter);
        FilterCollector.setActiveKeyFilter(filterCollector, activeKeyFilter);
        FilterCollector.setSelectionFilter(filterCollector, selectionFilter);
        ConfigCollector.setSelectionFilter(configCollector, selectionFilter);
        BindingTracker.setVariantFilter(variantCollector, variantFilter);
        BindingTracker.setSelectionFilter(variantCollector, selectionFilter);
        definition.accept(visitor);
    }

    private static void buildRefreshPipeline(ExperimentDefinition definition, Map<String, Variable> stringSettings,
                                             Map<String, Long> stringLongMap,
                                             List<ConfigSet> configSets,
                                             EvalContext evalContext, ApptimizeClient sdkClient) {
        RefreshCollector refreshCollector = new RefreshCollector(stringSettings, stringLongMap, configSets, sdkClient);
        PageIdentityAdapter refreshFilter = new PageIdentityAdapter();
        RefreshCollector.setRefreshFilter(refreshCollector, refreshFilter);
        ConditionFilter conditionFilter = new ConditionFilter(evalContext);
        RefreshCollector.setConditionFilter(refreshCollector, conditionFilter);
        definition.accept(new AcceptAllVisitor(refreshCollector).addStage(conditionFilter).addStage(refreshFilter));
    }

    private static boolean isStale(Experiment experiment, Experiment experiment2) {
        return experiment == null || experiment2.getConfig().getPriority() > experiment.getConfig().getPriority() || !(experiment.getConfig() instanceof ExperimentDefinition) || !experiment2.getExperimentName().equals(experiment.getExperimentName()) || !experiment2.getExperimentKey().equals(experiment.getExperimentKey());
    }

    public synchronized void addListener(Task listener) {
        this.changeListeners.add(listener);
    }

    private synchronized void pushUpdates(final VariantSnapshot variants) {
        this.context.getDispatcher().post(DispatchQueue.BACKGROUND, new VariantsPushTask(this, variants));
        this.binding.invoke(lookupStrings[5], checksum(), new Object[0]);
    }

    private synchronized void postInitialization() {
        this.context.getDispatcher().post(DispatchQueue.BACKGROUND, new NotifyScheduleTask(this));
    }

    private synchronized void dispatchDiff(final StateSnapshot stateSnapshot, final StateSnapshot stateSnapshot2, final ChangeOrigin changeOrigin) {
        this.context.getDispatcher().post(DispatchQueue.BACKGROUND, new SnapshotDiffTask(this, stateSnapshot, stateSnapshot2, changeOrigin));
    }

    final synchronized boolean isPendingState() {
        return this.currentState != this.baseState;
    }

    public synchronized Experiment getCurrentExperiment() {
        return this.currentState.getState();
    }

    public synchronized Set<Long> getActiveKeys() {
        if (this.snapshot != null) {
            return this.snapshot.getActiveKeys();
        }
        return Collections.emptySet();
    }

    public synchronized StateSnapshot getSnapshot() {
        return this.snapshot;
    }

    static void callApplyIfNewer(StateManager stateManager, StateSource stateSource, VariantSnapshot variants, Experiment experiment, Set set, boolean z, EvalContext evalContext) {
        stateManager.applyIfNewer(stateSource, variants, experiment, set, z, evalContext);
    }

    static BaseRunnable callWrapWithSources(StateSource stateSource, SourceList sources, BaseRunnable appConfig) {
        return wrapWithSources(stateSource, sources, appConfig);
    }

    static void callUpdateAssignments(StateManager stateManager, ExperimentDefinition definition, VariantSnapshot variants, Experiment experiment, Set set, boolean z, EvalContext evalContext) {
        stateManager.updateAssignments(definition, variants, experiment, set, z, evalContext);
    }

    static final String logTag;
    private static final String[] lookupStrings;

    // Decodes the lookup strings with a rotating XOR key.
    static {
        String[] array = new String[18];
        for (int stringIndex = 0; stringIndex < array.length; stringIndex++) {
            char[] chars = "".toCharArray();
            int position = 0;
            while (position < chars.length) {
                int key;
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
            array[stringIndex] = new String(chars).intern();
        }
        lookupStrings = array;
        logTag = StateManager.class.getSimpleName();
    }
}
