/*
 * Coordinates experiment enrollment, user attributes, event tracking and upload for the SDK,
 * guarding shared state with this object's monitor. The constructor wires the collaborators,
 * builds a StateManager, restores manually enrolled test ids from the stored state and finishes
 * with refreshExperiments. A refresh records attribute changes, snapshots variant metrics and asks
 * the state manager to send pending work, passing a completion runnable; applyServerState then
 * reapplies tracking settings, re-sends timing records and restores metrics before scheduling
 * dispatch and notifying listeners. Tracking methods write to the metrics recorder and event queue
 * and then call uploader.onDataChanged, while uploadPendingEvents collects a batch under the lock
 * and uploads it outside the lock. Most public entry points return early once the volatile
 * isShutdown flag is set, and user callbacks are posted to the main thread after the lock is
 * released.
 */
package com.apptimize;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class ExperimentManager {
    /**
     * Tag passed to the Log calls in this class.
     */
    static final String TAG = ExperimentManager.class.getSimpleName();

    /**
     * Lookup table read by fixed index for log messages, property keys and reflection names; every
     * index used must be below the array length set in the static block.
     */
    private static final String[] STRINGS;

    // Strings are stored masked and decoded once when the class is loaded.
    static {
        // The length of 81 fixes the valid indexes at 0 to 80; the highest index read in this
        // class is 80, in applyFetchedState.
        String[] encoded = new String[81];
        Arrays.fill(encoded, "");
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            // Each entry is decoded once here, so later uses are plain array reads with no
            // decoding cost.
            STRINGS[index] = decode(encoded[index]);
        }
    }

    /**
     * Reverses the masking by XORing each character with a mask picked by its position modulo 5,
     * cycling through five fixed values; for example the character at index 7 gives 7 % 5 = 2 and
     * uses the third mask. XOR with the same mask is its own inverse, so applying these masks to a
     * masked string restores it.
     */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 23;
                    break;
                case 1:
                    mask = 2;
                    break;
                case 2:
                    mask = 111;
                    break;
                case 3:
                    mask = 126;
                    break;
                default:
                    mask = 32;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        // Interning makes equal decoded strings share a single instance.
        return new String(chars).intern();
    }

    private final StateHolder stateStore;
    /**
     * Package-private so helper runnables in this package can reach the queue.
     */
    final EventReporter eventQueue;
    private final OverrideSource overrideSource;
    private final ActionTracker attributeStore;
    private final Clock clock;

    private final EnrollmentPolicy enrollmentPolicy;
    /**
     * Copy-on-write list, so listeners can be added while another thread iterates without a
     * ConcurrentModificationException.
     */
    List<ExperimentListener> experimentListeners = new CopyOnWriteArrayList<>();
    private final AppConfig config;
    private final MetricsRecorder metricsRecorder;
    private String userId;
    private final String anonUserId;
    private Apptimize.OnExperimentRunListener experimentRunListener;
    private Apptimize.OnTestRunListener testRunListener;
    private Apptimize.OnTestEnrollmentChangedListener enrollmentListener;
    /**
     * Copied into a fresh list under the lock in notifyExperimentsProcessed, so callbacks run on
     * the main thread against a stable list.
     */
    private List<Apptimize.OnExperimentsProcessedListener> processedListeners = new CopyOnWriteArrayList<>();
    private final Context context;
    private ApptimizeClient client;
    final boolean productionMode;
    private final TaskExecutor taskExecutor;
    private List<EventListener> dataListeners = new CopyOnWriteArrayList<>();

    private final AssignmentHelper assignmentHelper;

    private final ListenerRegistry listenerRegistry;

    /**
     * Ids of tests whose participation was already recorded since the last applyServerState; a
     * false result from add is what suppresses repeat recording in enrollByKey and
     * recordParticipation.
     */
    private final Set<Long> activeTestIds = new HashSet<>();
    /**
     * Targets currently on screen; update adds to it, and releaseListeners and removeListeners
     * take targets out so the next showing counts as a new view.
     */
    private final Set<TargetId> shownTargets = new HashSet<>();

    /**
     * Changed only on the dispatcher thread, because incrementPendingCount forwards calls from any
     * other thread, so it is not guarded by the monitor.
     */
    private int pendingCount = 0;
    private final boolean reflectionEnabled;
    /**
     * Volatile because several tracking and upload methods read it before taking the lock.
     */
    volatile boolean isShutdown = false;
    /**
     * Manually enrolled test ids, loaded from the stored state's segments and written back by
     * persistEnrollments; this differs from getEnrolledTestIds, which returns the state manager's
     * active keys.
     */
    private final Set<Long> enrolledTestIds;
    /**
     * Passed on each state manager request made by this class.
     */
    private boolean allowNetwork;

    final Uploader uploader;
    EnrollmentTracker enrollmentTracker;

    // Tracking method reflection objects
    private Method trackMethod = null;
    private Method trackTestsMethod = null;

    private SettingsProvider settingsProvider;

    /**
     * Memoized results of getTestInfos and getWinnerInfos; the notify methods and enrollByKey set
     * them to null so the next read rebuilds them.
     */
    private Map<String, ApptimizeTestInfo> testInfoCache = null;
    private Map<String, ApptimizeInstantUpdateOrWinnerInfo> winnerInfoCache = null;
    /**
     * Null until applyServerState loads the server's tracking types; while null,
     * trackEventWithType lets every type through and removeDisallowedKeys removes nothing.
     */
    private Set<TrackingType> allowedEventTypes = null;
    private final StateManager stateManager;
    private MethodInvoker methodInvoker;
    final List<Task> tasks = new CopyOnWriteArrayList<>();

    /**
     * Builds the manager in a fixed order: plain fields, reflection hooks, enrollment tracker,
     * method invoker, state manager, uploader and state listeners, restored enrollments, and
     * finally an initial refresh.
     */
    public ExperimentManager(StateHolder stateStore, EventReporter eventQueue, OverrideSource overrideSource, MetricsRecorder metricsRecorder, ActionTracker attributeStore, AssignmentHelper assignmentHelper, ListenerRegistry listenerRegistry, EnrollmentPolicy enrollmentPolicy, Apptimize.OnExperimentRunListener experimentRunListener, Apptimize.OnTestRunListener testRunListener, Apptimize.OnTestEnrollmentChangedListener enrollmentListener, List<Apptimize.OnExperimentsProcessedListener> processedListeners, AppConfig config, String appKey, String appId, String userId, Map<String, Object> attributes, Map<String, Object> overrides, EditableStorage snapshotStorage, EditableStorage stateStorage, DataSource dataSource, Uploader uploader, Context context, ApptimizeClient client, SettingsProvider settingsProvider, boolean productionMode, boolean reflectionEnabled, boolean allowNetwork) {
        // Runs enrollInTestAsync work on the primary executor.
        taskExecutor = new TaskExecutor(ExecutorHolder.primary);

        // Source of the times that persistUserState stores.
        clock = client.getClock();

        this.stateStore = stateStore;
        this.eventQueue = eventQueue;
        this.overrideSource = overrideSource;
        this.metricsRecorder = metricsRecorder;
        this.attributeStore = attributeStore;
        this.assignmentHelper = assignmentHelper;
        this.listenerRegistry = listenerRegistry;
        this.enrollmentPolicy = enrollmentPolicy;
        this.config = config;
        this.anonUserId = appId;
        this.userId = userId;
        this.uploader = uploader;
        this.context = context;
        this.client = client;

        this.experimentRunListener = experimentRunListener;
        // A null listener list is allowed; otherwise its entries are copied, so later add and
        // remove calls never touch the caller's list.
        if (processedListeners != null) {
            this.processedListeners.addAll(processedListeners);
        }
        this.testRunListener = testRunListener;
        this.enrollmentListener = enrollmentListener;
        this.productionMode = productionMode;
        this.settingsProvider = settingsProvider;
        this.reflectionEnabled = reflectionEnabled;
        this.allowNetwork = allowNetwork;

        // Loaded before anything can enroll a user, so tracking hooks are ready for the first test
        // run.
        loadReflectionMethods();

        enrollmentTracker = new EnrollmentTracker(this);
        // Started before the state manager exists; notifyTestChanged feeds it entries on a first
        // run.
        enrollmentTracker.start();

        try {
            // Registers a target for the dispatcher so incrementPendingCount can forward calls
            // made on other threads; if the lookup throws, methodInvoker stays null and only a
            // warning is logged.
            methodInvoker = new MethodInvokerBuilder(this).withMethod(STRINGS[11], ExperimentManager.class.getDeclaredMethod("", Integer.class)).build(client.getDispatcher());
        } catch (NoSuchMethodException e) {
            Log.warn(TAG, STRINGS[10], e);
        }

        // The session provider is set before the StateManager is built, and the registry is handed
        // to that StateManager.
        listenerRegistry.setSessionProvider(new SessionProvider(this));
        // Listeners the state manager informs of state data, in this order: settings, the
        // registry's state listener, then the data source.
        List stateDataListeners = new ArrayList<>();
        stateDataListeners.add(new SettingsListener(settingsProvider));
        stateDataListeners.add(listenerRegistry.getStateListener());
        stateDataListeners.add(dataSource);

        stateManager = new StateManager(stateStore, snapshotStorage, stateStorage, stateDataListeners, this, settingsProvider, assignmentHelper, appId, userId, appKey, client, listenerRegistry);

        // The uploader is attached to this manager before the state change listener is registered
        // and before the first refresh.
        uploader.attach(this);

        stateManager.addListener(new StateChangeListener(this));

        // Manual enrollments persisted by persistEnrollments come back here as the stored state's
        // segments, so they last across restarts.
        Experiment experiment = stateStore.getState();
        if (experiment != null) {
            enrolledTestIds = experiment.getSegments();
            Log.debug(TAG, STRINGS[12] + enrolledTestIds.toString());
        } else {
            // With no stored state, start with no manual enrollments.
            enrolledTestIds = new HashSet<>();
        }

        // Runs last, once every collaborator exists, with the caller's attributes and overrides.
        refreshExperiments(attributes, overrides);
    }

    /**
     * Notifies unenrollment from all current tests. Used when the customer user id changes.
     */
    private void unenrollAllTests(StateSnapshot currentStateSnapshot) {
        // With no snapshot there is nothing to unenroll, so no listener is called.
        if (currentStateSnapshot == null) {
            return;
        }

        // Each active test produces one unenrollment notification with the
        // CUSTOMER_USER_ID_CHANGED reason, posted to the main thread only if an enrollment
        // listener is set.
        for (Action action : currentStateSnapshot.getTests(currentStateSnapshot.getActiveKeys())) {
            notifyUnenrolled(action, Apptimize.UnenrollmentReason.CUSTOMER_USER_ID_CHANGED);
        }
    }

    /**
     * Used to migrate states when customer id changes
     */
    private void migrateState(StateSnapshot oldStateSnapshot, StateSnapshot newStateSnapshot) {
        // Differences between the two snapshots are reported through a ForwardingListener on this
        // manager; setUserId passes null as the old snapshot.
        StateSnapshot.compare(oldStateSnapshot, newStateSnapshot, new ForwardingListener(this));
    }

    /**
     * Refreshes experiments with the given attributes and overrides.
     */
    synchronized void refreshExperiments(Map<String, Object> attributes, Map<String, Object> overrides) {
        // Same path as persistAndNotify, but with a NoOpRunnable in place of a
        // RefreshReasonCallback.
        refreshWithCallback(attributes, overrides, new NoOpRunnable(this));
    }

    /**
     * Shared refresh path: records attribute changes, snapshots variant metrics and hands both to
     * the state manager with a completion runnable.
     */
    private synchronized void refreshWithCallback(Map<String, Object> attributes, Map<String, Object> overrides, BaseRunnable callback) {
        // The non-short-circuit | makes both maps get tracked; with || the overrides would be
        // skipped whenever the user attributes changed.
        boolean attributesUpdated = attributeStore.track(EventType.USER, attributes) | attributeStore.track(EventType.OVERRIDE, overrides);

        // Taken before the request, so the completion runnable receives the metrics as they were
        // before this refresh.
        VariantSnapshot currentVariants = metricsRecorder.snapshot();

        // The evaluation context is built now, under the lock, from current attributes, flags,
        // overrides and settings.
        stateManager.sendPending(currentVariants, enrolledTestIds, allowNetwork, createEvalContext(), new UpdateAndCompleteRunnable(this, attributesUpdated, currentVariants, callback));
    }

    /**
     * Applies a fetched state: refreshes the enrollment policy from the current snapshot, re-sends
     * timing records if attributes changed, and schedules an upload when there is unsent data.
     */
    private synchronized void applyFetchedState(boolean attributesUpdated, VariantSnapshot oldVariantSnapshot) {
        Log.verbose(TAG, STRINGS[80]);
        StateSnapshot snapshot = getExperimentSnapshot();
        if (snapshot != null) {
            enrollmentPolicy.update(snapshot);
        }

        if (attributesUpdated) {
            List<TimingRecord> records = new LinkedList<>();
            // One timing record per active test id, built from that test's id, phase and cycle.
            for (Long segmentId : getEnrolledTestIds()) {
                records.add(createTestRecord(segmentId));
            }
            eventQueue.sendWithTimestamp(getEnrolledTestIds(), records);
        }

        // Uploads when the old snapshot's revision is ahead of the last synced version or events
        // are queued; for example revision 5 against synced version 3 schedules an upload even
        // with an empty queue.
        if (oldVariantSnapshot.getRevision() > metricsRecorder.getSyncedVersion() || eventQueue.hasPending()) {
            uploader.scheduleUpload();
        }
    }


    /**
     * Set specified variant for the given test id
     */
    synchronized void setEnrolledVariant(ExperimentDefinition experiment, String segmentKey, String variantKey, boolean disableRandomization) {
        // After shutdown, enrollment requests are ignored without reaching the state manager.
        if (isShutdown) {
            return;
        }

        // Same request as enrollWithCallback but with a null callback and a disableRandomization
        // flag.
        stateManager.trackInternal(experiment, segmentKey, variantKey, disableRandomization, metricsRecorder.snapshot(), enrolledTestIds, allowNetwork, createEvalContext(), null);
    }

    void enrollInTestAsync(ExperimentDefinition experiment, String segmentKey, String variantKey, boolean disableRandomization) {
        // Returns at once; the enrollment request runs later on the primary executor through
        // ProcessMetaDataRunnable.
        taskExecutor.execute(new ProcessMetaDataRunnable(this, experiment, segmentKey, variantKey, disableRandomization));
    }

    /**
     * Triggers experiment enrollment and passes the callback on to the state manager.
     */
    public synchronized void enrollWithCallback(ExperimentDefinition experiment, String segmentKey, String variantKey, BaseRunnable callback) {
        if (isShutdown) {
            return;
        }

        stateManager.trackEvent(experiment, segmentKey, variantKey, metricsRecorder.snapshot(), enrolledTestIds, allowNetwork, createEvalContext(), callback);
    }

    /**
     * Hands the experiment definition to the state manager.
     */
    public synchronized void loadExperiments(ExperimentDefinition experiment) {
        if (isShutdown) {
            return;
        }

        stateManager.commitState(experiment);
    }

    public synchronized void resetState() {
        if (isShutdown) {
            return;
        }

        stateManager.revertToBaseState();
    }

    /**
     * Applies a newly processed server state in order: tracking types, timing records, enrollment
     * policy, metrics, config attributes, then upload, dispatch and listener notification.
     */
    synchronized void applyServerState(boolean attributesUpdated, VariantSnapshot oldVariantSnapshot) {
        // Loaded first, so trackEventWithType and removeDisallowedKeys filter by the new tracking
        // types from here on.
        allowedEventTypes = settingsProvider.getConfig().getTrackingTypes();
        eventQueue.sendEvents(allowedEventTypes);
        // Clearing lets each test record its participation once more under the new state.
        activeTestIds.clear();

        List<TimingRecord> records = new LinkedList<>();
        for (Long segmentId : getEnrolledTestIds()) {
            records.add(createTestRecord(segmentId));
        }

        // Priority -1 is sent when attributes changed or there is no current state; otherwise the
        // current config's priority goes with the batch.
        if (attributesUpdated || getCurrentState() == null) {
            eventQueue.sendBatch(-1, getEnrolledTestIds(), records);
        } else {
            eventQueue.sendBatch(getCurrentState().getConfig().getPriority(), getEnrolledTestIds(), records);
        }

        enrollmentPolicy.update(getExperimentSnapshot());
        // Puts back the variant map and list taken before the refresh started.
        metricsRecorder.restore(oldVariantSnapshot.getVariantMap(), oldVariantSnapshot.getVariantList());

        Map<String, Object> attributeMap;
        // A RuntimeException while reading config values is logged and replaced by an empty map,
        // so the remaining steps still run.
        try {
            attributeMap = config.getValues();
        } catch (RuntimeException e) {
            Log.verbose(TAG, STRINGS[36], e);
            attributeMap = new HashMap<>();
        }
        // Timing records go out a second time only when the CONFIG attributes actually changed.
        if (attributeStore.track(EventType.CONFIG, attributeMap)) {
            eventQueue.sendWithTimestamp(getEnrolledTestIds(), records);
        }

        uploader.onDataChanged();

        // Dispatch runs on the background executor before processed listeners are notified, and
        // neither step waits for the other.
        scheduleRefresh();

        notifyExperimentsProcessed();
    }

    /**
     * Submits a dispatch task to the background executor.
     */
    final synchronized void scheduleRefresh() {
        // Returns at once; DispatchTasksRunnable runs later on the background executor.
        ExecutorHolder.background.submit(new DispatchTasksRunnable(this));
    }

    /**
     * Notifies the registered listener that experiments have been processed
     */
    final void notifyExperimentsProcessed() {
        // The caches are cleared and the listener list copied under the lock, then callbacks are
        // posted to the main thread with the lock released, so a callback that calls back into
        // this manager cannot deadlock against this thread.
        List<Apptimize.OnExperimentsProcessedListener> listeners;
        synchronized (this) {
            Log.verbose(TAG, STRINGS[24]);
            testInfoCache = null;
            winnerInfoCache = null;
            listeners = new LinkedList<>(processedListeners);
        }
        AppUtils.runOnMainThread(new ProcessedListenersNotifier(this, listeners));
    }

    /**
     * Notifies the registered listener that a test has been unenrolled
     */
    void notifyUnenrolled(Action test, Apptimize.UnenrollmentReason reason) {
        // The listener is read under the lock so a concurrent setEnrollmentListener cannot swap it
        // midway; the test info is built and posted after the lock is released.
        Apptimize.OnTestEnrollmentChangedListener listener;
        synchronized (this) {
            Log.verbose(TAG, STRINGS[39]);
            testInfoCache = null;
            winnerInfoCache = null;

            listener = enrollmentListener;
        }

        // With no listener the caches are still cleared, but no test info is built.
        if (listener != null) {
            ApptimizeTestInfo testInfo = createTestInfo(test);
            AppUtils.runOnMainThread(new UnenrolledInTestRunnable(this, listener, testInfo, reason));
        }
    }

    /**
     * Notifies the registered listener that a test has been enrolled
     */
    void notifyEnrolled(Action test) {
        // Mirrors notifyUnenrolled for enrollment: clears caches under the lock, then posts to the
        // main thread only if a listener is set.
        Apptimize.OnTestEnrollmentChangedListener listener;
        synchronized (this) {
            Log.verbose(TAG, STRINGS[9]);
            testInfoCache = null;
            winnerInfoCache = null;
            listener = enrollmentListener;
        }

        if (listener != null) {
            ApptimizeTestInfo testInfo = createTestInfo(test);
            AppUtils.runOnMainThread(new EnrolledInTestRunnable(this, listener, testInfo));
        }
    }

    /**
     * Create experiment snapshot for current app state
     */
    final synchronized EvalContext createEvalContext() {
        // The state version defaults to 0 when there is no current state; otherwise it is the
        // current config's priority.
        int stateVersion = 0;
        if (getCurrentState() != null) {
            stateVersion = getCurrentState().getConfig().getPriority();
        }
        // Each map comes from a synchronized getter on this class, most wrapped as unmodifiable
        // views.
        return new EvalContext(config, getCachedAttributes(), getUserAttributes(), getFlags(), getOverrides(), getExperimentVariants(), settingsProvider.getConfig(), stateVersion);
    }

    /**
     * Enrolls in the specified test
     *
     * @param id the id of the test to enroll in
     */
    public synchronized void enrollTest(Long id) {
        if (isShutdown) {
            return;
        }

        // Adding an id that is already present changes nothing, but the refresh and the persist
        // still run.
        enrolledTestIds.add(id);
        // Empty maps mean no attribute change is recorded; the refresh only re-evaluates with the
        // new manual enrollments.
        refreshExperiments(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
        persistEnrollments();
    }

    /**
     * Unenrolls in the specified test
     *
     * @param id the id of the test to unenroll from
     */
    public synchronized void unenrollTest(Long id) {
        if (isShutdown) {
            return;
        }

        // Removing an id that is not enrolled leaves the set unchanged but still refreshes and
        // persists.
        enrolledTestIds.remove(id);
        refreshExperiments(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
        persistEnrollments();
    }

    /**
     * Clears away any test enrollments the user has had.
     */
    public synchronized void clearAllEnrollments() {
        if (isShutdown) {
            return;
        }

        // Drops every manual enrollment, then refreshes and persists the empty set.
        enrolledTestIds.clear();
        refreshExperiments(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
        persistEnrollments();
    }

    public synchronized void addExperimentListener(ExperimentListener listener) {
        experimentListeners.add(listener);
    }

    public synchronized void addDataListener(EventListener listener) {
        dataListeners.add(listener);
    }

    /**
     * Adds a task that runs each time the processed experiments are dispatched (see scheduleRefresh).
     */
    public synchronized void addListener(Task task) {
        tasks.add(task);
    }

    /**
     * A screen (activity, dialog or view) with these target ids is shown: each id not shown yet is tracked as a VIEW event.
     */
    void update(List<TargetId> ids) {
        // Newly shown ids are collected under the lock and tracked after it is released, so the
        // data listeners notified in trackEventWithType are not called while this method holds the
        // monitor.
        List<TargetId> newlyShown = new ArrayList<>();
        synchronized (this) {
            for (TargetId id : ids) {
                // add returns false for a target already shown, so a screen seen twice without
                // being released, or listed twice in ids, yields a single VIEW event.
                if (shownTargets.add(id)) {
                    newlyShown.add(id);
                }
            }
        }
        for (TargetId id : newlyShown) {
            // Each VIEW event carries the target's key and class; parent and index are added only
            // when non-null.
            Map<String, Object> properties = new HashMap<>();
            properties.put("key", id.key);
            properties.put("class", id.className);
            if (id.parentName != null) {
                properties.put("parent", id.parentName);
            }
            if (id.index != null) {
                properties.put("index", id.index);
            }
            trackEventWithType(id.className, TrackingType.VIEW, properties);
        }
    }

    /**
     * The screen with these target ids stopped: showing it again is a new view.
     */
    synchronized void releaseListeners(List<TargetId> ids) {
        // Forgetting these targets makes their next showing count as a new view; removeListeners
        // does the same.
        shownTargets.removeAll(ids);
    }

    /**
     * The view with these target ids is gone.
     */
    synchronized void removeListeners(List<TargetId> ids) {
        shownTargets.removeAll(ids);
    }

    /**
     * Hands the variant snapshot computed by the state manager to the metrics recorder.
     */
    void restoreResults(VariantSnapshot variants) {
        // Not synchronized; the metrics recorder receives the snapshot directly.
        metricsRecorder.update(variants);
    }

    /**
     * Persists test enrollments for current user
     */
    public synchronized void persistEnrollments() {
        if (isShutdown) {
            return;
        }

        // With no stored state the change is only logged; manual enrollments then remain in memory
        // only.
        Experiment currentExperiment = stateStore.getState();
        if (currentExperiment == null) {
            Log.info(TAG, STRINGS[19]);
            return;
        }

        // withSegments yields an experiment that is written back to the store.
        Experiment updatedExperiment = currentExperiment.withSegments(enrolledTestIds);
        stateStore.setState(updatedExperiment);
    }

    /**
     * Persists the current time range in the stored user state
     */
    public synchronized void persistUserState() {
        if (isShutdown) {
            return;
        }

        Experiment currentExperiment = stateStore.getState();
        if (currentExperiment == null) {
            Log.info(TAG, STRINGS[22]);
            return;
        }

        // Stores the clock's current and reference times on the user state.
        Experiment updatedExperiment = currentExperiment.withTimeRange(clock.currentTime(), clock.referenceTime());
        stateStore.setState(updatedExperiment);
    }

    /**
     * @return the start time of the stored user state, or null if there is none
     */
    public synchronized Long getStateVersion() {
        Experiment currentExperiment = stateStore.getState();
        // Null when no user state is stored.
        return currentExperiment != null ? currentExperiment.getStartTime() : null;
    }

    /**
     * Applies a change to the pending count. Off the dispatcher the change is forwarded through the method invoker;
     * on it, a refresh request is handled once the count drops to zero.
     */
    void incrementPendingCount(Integer delta) {
        // Runs the counter on the dispatcher thread. For example, deltas of +2 and then -1 leave 1
        // and return; a further -1 brings it to 0 and triggers a refresh request.
        Log.verbose(TAG, STRINGS[78] + delta);

        // Off the dispatcher the delta is posted through the method invoker to run there, so
        // pendingCount is only ever changed on one thread.
        if (!client.getDispatcher().isCurrent()) {
            methodInvoker.post(STRINGS[77], delta);
            return;
        }

        pendingCount += delta.intValue();
        Log.verbose(TAG, STRINGS[79] + pendingCount);
        if (pendingCount != 0) {
            return;
        }
        // The monitor is held only around the state manager call, not around the counter update.
        synchronized (this) {
            stateManager.handleRefreshRequest();
        }
    }

    public void addLifecycleListener(LifecycleSource observable) {
        // Each observable gets its own ActivityLifecycleListener bound to this manager.
        observable.addListener(new ActivityLifecycleListener(this));
    }

    /**
     * Queues an event to be posted.
     */
    public void queueEvents(List<ValueMap> events) {
        if (isShutdown) {
            return;
        }

        // Only the shutdown flag is checked; the queue receives the reports without this manager's
        // lock.
        eventQueue.sendReports(events);
    }

    /**
     * Submits LoggedEvent objects for processing
     */
    public void submitEvents(List<ValueMap> events) {
        if (isShutdown) {
            return;
        }

        // Like queueEvents, but calls the queue's sent-reports handler.
        eventQueue.onReportsSent(events);
    }

    /**
     * Looks up a value by key in the current snapshot, checking test values before instant updates
     * and winners, and reports a test run for any key that maps to a test id.
     */
    public Variable getExperiment(String key) {
        if (isShutdown) {
            return null;
        }

        Long segmentId = null;
        try {
            synchronized (this) {
                StateSnapshot snapshot = getExperimentSnapshot();
                if (snapshot != null) {
                    // Read before the value lookups, so the finally block can report a test run
                    // even when the key has no value.
                    segmentId = snapshot.getTestIdsByKey().get(key);

                    Variable value = snapshot.getTestValues().get(key);
                    // Test values take precedence, so an instant update or winner under the same
                    // key is never returned.
                    if (value != null) {
                        return value;
                    }

                    value = snapshot.getInstantUpdates().get(key);
                    if (value != null) {
                        // The two debug messages differ only by whether the value is a winner;
                        // both return the same value.
                        if (value instanceof WinnerVariable) {
                            Log.debug(TAG, STRINGS[6] + BuildFlags.displayKey(key) + STRINGS[4]);
                        } else {
                            Log.debug(TAG, STRINGS[7] + BuildFlags.displayKey(key) + STRINGS[5]);
                        }
                    }

                    // Null here when the key is in neither map.
                    return value;
                }
            }
        } finally {
            // Runs after the monitor is released, so data listeners are called without the lock
            // and even if a lookup throws.
            if (segmentId != null) {
                notifyTestRun(segmentId);
            }
        }
        return null;
    }

    /**
     * Iterates the copy-on-write list, so listeners added meanwhile do not disturb the loop.
     */
    private void notifyTestRun(long segmentId) {
        for (EventListener l : dataListeners) {
            l.onTestRun(segmentId);
        }
    }

    private void notifyEventListeners(String eventName, TrackingType type, Map<String, Object> properties) {
        for (EventListener l : dataListeners) {
            l.onEvent(eventName, type, properties);
        }
    }

    /**
     * Notifies the listeners that a test has run, optionally sending tracking calls
     *
     * @param segmentId  the id of the test
     * @param firstRun true to invoke the tracking hooks and record enrollment entries
     */
    private void notifyTestChanged(Long segmentId, boolean firstRun) {
        // Looks up the test under the lock, copying both listener fields so later setters do not
        // affect this notification, then posts the callbacks to the main thread after releasing
        // it.
        Apptimize.OnExperimentRunListener currentExperimentRunListener;
        Apptimize.OnTestRunListener currentTestRunListener;

        Action test = null;
        ApptimizeTestInfo testInfo = null;
        synchronized (this) {
            StateSnapshot snapshot = getExperimentSnapshot();
            // Returns with no notification when there is no snapshot or no test with this id.
            if (snapshot == null) {
                return;
            }

            currentExperimentRunListener = experimentRunListener;
            currentTestRunListener = testRunListener;

            StateSource experiment = snapshot.getExperiment().getConfig();
            if (experiment instanceof ExperimentDefinition) {
                ExperimentDefinition experimentDefinition = (ExperimentDefinition) experiment;
                test = experimentDefinition.findFirst(segmentId.longValue());
                if (test == null) {
                    return;
                }
                testInfo = createTestInfo(test);

                // On a first run only, the reflection hooks are invoked and two entries, one with
                // each flag value, go to the enrollment tracker.
                if (firstRun) {
                    invokeTrackingHooks(test);

                    Set entries = new HashSet<>();
                    entries.add(EnrollmentTracker.createEntry(testInfo, false));
                    entries.add(EnrollmentTracker.createEntry(testInfo, true));
                    enrollmentTracker.track(entries);
                }
            }
        }

        if (test != null) {
            DebugLog.print(STRINGS[63] + firstRun + STRINGS[64] + (currentExperimentRunListener != null ? STRINGS[62] : STRINGS[61]) + " " + test.getId() + "" + test.getName() + "" + test.getVariantName());

            // The experiment-run callback needs only the test; the test-run callback below needs
            // the built test info, and the two are independent.
            if (currentExperimentRunListener != null) {
                AppUtils.runOnMainThread(new ExperimentRunRunnable(this, currentExperimentRunListener, test, firstRun));
            }
        }

        if (testInfo != null && currentTestRunListener != null) {
            AppUtils.runOnMainThread(new TestRunNotifyRunnable(this, currentTestRunListener, testInfo, firstRun));
        }
    }

    /**
     * Records participation for the test behind a key; requires the key to map to a test id, the
     * test to exist and the snapshot to hold a value for the key.
     */
    public synchronized void enrollByKey(String segmentKey) {
        if (isShutdown) {
            return;
        }

        Log.verbose(TAG, STRINGS[37]);
        // The caches are cleared before any early return, so even a call that records nothing
        // forces a rebuild.
        testInfoCache = null;
        winnerInfoCache = null;

        final StateSnapshot currentExperimentSnapshot = getExperimentSnapshot();
        if (currentExperimentSnapshot == null) {
            return;
        }

        Long segmentId = currentExperimentSnapshot.getTestIdsByKey().get(segmentKey);
        if (segmentId == null) {
            return;
        }

        Action test = findTestById(segmentId);
        if (test == null) {
            return;
        }
        if (currentExperimentSnapshot.getTestValues().containsKey(segmentKey)) {
            // Called before the duplicate check, so the enrollment policy sees every call for a
            // key with a value, even ones dropped below as repeats.
            boolean firstRun = enrollmentPolicy.recordParticipation(segmentId, test.getCycle());

            // Only the first call since applyServerState last cleared activeTestIds records
            // metrics, queues a timing record, notifies, stores the participation count and
            // signals the uploader.
            if (activeTestIds.add(segmentId)) {
                if (DebugLog.sink != null) {
                    DebugLog.print(STRINGS[38] + segmentId + "" + test.getName() + "" + test.getVariantName());
                }

                metricsRecorder.recordParticipation(segmentId);
                eventQueue.addRecord(createTestRecord(segmentId));

                notifyTestChanged(segmentId, firstRun);
                trackEnrollment(segmentId);
                uploader.onDataChanged();
            }
        }
    }

    /**
     * Resolves a test id against the state manager's current experiment, falling back to the
     * snapshot's experiment; returns null when neither exists, when the config is not an
     * ExperimentDefinition, or when the id is unknown.
     */
    private Action findTestById(long segmentId) {
        ExperimentDefinition experiment;
        Experiment currentExperiment = stateManager.getCurrentExperiment();
        if (currentExperiment == null) {
            currentExperiment = getExperimentSnapshot() == null ? null : getExperimentSnapshot().getExperiment();
            if (currentExperiment == null) {
                return null;
            }
        }

        StateSource expSource = currentExperiment.getConfig();
        if (!(expSource instanceof ExperimentDefinition)) {
            return null;
        }

        experiment = (ExperimentDefinition) expSource;
        return experiment.findFirst(segmentId);
    }

    private TimingRecord createTestRecord(long segmentId) {
        Action action = findTestById(segmentId);
        if (action == null) {
            // An unknown id still yields a record, with -1 as phase and cycle.
            return new TimingRecord(segmentId, -1L, -1L);
        }
        return new TimingRecord(action.getId(), action.getPhase(), action.getCycle());
    }

    /**
     * Stores the test's cycle as a PARTICIPATION attribute under two keys, one from the test id
     * and phase and one from the group id and phase; createTestInfo later reads the first key as
     * the participation count.
     */
    private void trackEnrollment(long segmentId) {
        final Action test = findTestById(segmentId);
        if (test == null) {
            return;
        }
        // A cycle of -1 stores nothing.
        if (test.getCycle() != -1) {
            String key = "" + segmentId + "" + test.getPhase();
            String parentPageKey = "" + test.getGroupId() + "" + test.getPhase();

            // If either key is missing, both are written; when both exist nothing is overwritten.
            if (attributeStore.getValue(EventType.PARTICIPATION, key) == null || attributeStore.getValue(EventType.PARTICIPATION, parentPageKey) == null) {
                Log.info(TAG, STRINGS[1] + key + STRINGS[3] + parentPageKey + STRINGS[2] + String.valueOf(test.getCycle()));
                // setAttribute with PARTICIPATION records the value but returns before
                // persistAndNotify, so no refresh is started.
                setAttribute(EventType.PARTICIPATION, key, new Integer(test.getCycle()));
                setAttribute(EventType.PARTICIPATION, parentPageKey, new Integer(test.getCycle()));
            } else {
                Log.info(TAG, STRINGS[0]);
            }
        }
    }

    /**
     * Records participation in the specified test once per session and notifies the listeners
     */
    public void recordParticipation(long segmentId) {
        // After shutdown only a debug line is logged; no metric is recorded and no listener is
        // called.
        if (isShutdown) {
            DebugLog.log(STRINGS[29] + segmentId);
            return;
        }
        DebugLog.log(STRINGS[26] + segmentId);

        // The first block only claims the id; a repeat returns before the try, so data listeners
        // are not told about it.
        synchronized (this) {
            if (!activeTestIds.add(segmentId)) {
                DebugLog.log(STRINGS[27] + segmentId);

                Set<Long> segments = getEnrolledTestIds();
                if (segments.contains(segmentId)) {
                    DebugLog.log(STRINGS[28] + segmentId);
                }

                return;
            }
        }

        // The lock is released between the claim and this block, so another thread may interleave
        // there; the claimed id still blocks its duplicates.
        try {
            synchronized (this) {
                // The metric counts participation for any id; the timing record, notifications and
                // stored count follow only for active test ids.
                metricsRecorder.recordParticipation(segmentId);

                Set<Long> segments = getEnrolledTestIds();
                if (segments.contains(segmentId)) {
                    DebugLog.log(STRINGS[25] + segmentId);

                    eventQueue.addRecord(createTestRecord(segmentId));

                    Action test = findTestById(segmentId);
                    boolean firstRun = false;
                    if (test != null) {
                        // firstRun stays false when the test cannot be found, so no hooks fire.
                        firstRun = enrollmentPolicy.recordParticipation(segmentId, test.getCycle());
                    }

                    notifyTestChanged(segmentId, firstRun);
                    trackEnrollment(segmentId);
                }
                uploader.onDataChanged();
            }
        } finally {
            // Data listeners hear of the run even if recording throws, and outside the lock.
            notifyTestRun(segmentId);
        }
    }

    /**
     * Tracks the value of a property with incremental counts
     *
     * @param eventName the name used to identify this property
     * @param value     the number to track
     */
    public void trackValue(String eventName, double value) {
        if (isShutdown) {
            return;
        }

        synchronized (this) {
            // Adds value to the named metric; the queued event carries the value as its single
            // property.
            metricsRecorder.increment(eventName, value);

            Map<String, Object> eventData = new HashMap<>();
            eventData.put(STRINGS[23], value);

            eventQueue.addEvent(eventName, TrackingType.CUSTOM, eventData);
            notifyEventListeners(eventName, TrackingType.CUSTOM, eventData);
            uploader.onDataChanged();
        }
    }

    /**
     * Tracks an event with no associated value
     *
     * @param eventName the name used to identify this event
     */
    public void trackEvent(String eventName) {
        if (isShutdown) {
            return;
        }

        synchronized (this) {
            // A plain event counts as an increment of 1.0 with an empty property map.
            metricsRecorder.increment(eventName, 1.0);

            HashMap<String, Object> eventData = new HashMap<>();
            eventQueue.addEvent(eventName, TrackingType.CUSTOM, eventData);
            notifyEventListeners(eventName, TrackingType.CUSTOM, eventData);
            uploader.onDataChanged();
        }
    }


    /**
     * Tracks an event with a property bag
     */
    public void trackEventWithType(String eventName, TrackingType eventType, Map<String, Object> metaData) {
        // Tracks an event of a given type: logs to the debug sink, drops types the server
        // disabled, notifies data listeners, then counts a metric unless the type is NON_METRIC or
        // INTERNAL, and queues the event.
        if (isShutdown) {
            return;
        }

        if (DebugLog.sink != null) {
            DebugLog.print(STRINGS[41] + eventType + STRINGS[43] + (eventName == null ? STRINGS[40] : eventName) + "");
        }

        // A null name throws NullPointerException, but only after the debug line has been printed.
        if (eventName == null) {
            throw new NullPointerException(STRINGS[42]);
        }

        // Before any server state the filter is unset, so the queue's sendEvents is called with
        // null and the event is kept.
        if (allowedEventTypes == null) {
            eventQueue.sendEvents(null);
        } else if (!allowedEventTypes.contains(eventType)) {
            return;
        }

        // Listeners are notified without the lock and before the event is counted or queued.
        notifyEventListeners(eventName, eventType, metaData);

        synchronized (this) {
            if (eventType != TrackingType.NON_METRIC && eventType != TrackingType.INTERNAL) {
                // The metric name is the type's V3 prefix followed by the name from
                // buildEventName.
                String trackedMetricName = eventType.getV3Prefix() + buildEventName(eventName, eventType, metaData);
                metricsRecorder.increment(trackedMetricName, 1.0);
            }

            eventQueue.addEvent(eventName, eventType, metaData);
            uploader.onDataChanged();
        }
    }

    /**
     * Builds the event name based of the give parameters
     *
     * @param eventName     the name used to identify this event
     * @param eventTypeName the name used to identify the event type
     * @param parameters    the property bag
     * @return the combined event name
     */
    private static String buildEventName(String eventName, TrackingType eventTypeName, Map<String, Object> parameters) {
        // Only VIEW and INTERACTION names are rebuilt from properties, so parameters must be
        // non-null for those types; update always passes a non-null map.
        if (eventTypeName == TrackingType.VIEW || eventTypeName == TrackingType.INTERACTION) {
            // Built from empty: an optional first property value, then one of two optional values
            // chosen by a property's value, then an optional final value; separators are added
            // only when something precedes them.
            String combinedName = "";

            if (parameters.containsKey(STRINGS[45])) {
                combinedName += parameters.get(STRINGS[48]);
            }

            if (STRINGS[52].equals(parameters.get(STRINGS[49]))) {
                if (parameters.containsKey(STRINGS[58])) {
                    if (combinedName.length() > 0) {
                        combinedName += STRINGS[57];
                    }
                    combinedName += parameters.get(STRINGS[44]);
                }
            } else if (STRINGS[55].equals(parameters.get(STRINGS[56]))) {
                if (parameters.containsKey(STRINGS[53])) {
                    if (combinedName.length() > 0) {
                        combinedName += STRINGS[50];
                    }
                    combinedName += parameters.get(STRINGS[46]);
                }
            }

            if (parameters.containsKey(STRINGS[51])) {
                if (combinedName.length() > 0) {
                    // When earlier parts exist the final value is appended after a separator;
                    // otherwise it is the whole name.
                    combinedName += STRINGS[59] + parameters.get(STRINGS[47]) + "";
                } else {
                    combinedName += parameters.get(STRINGS[54]);
                }
            }

            // Can be an empty string when none of the checked properties is present.
            return combinedName;
        }

        return eventName;
    }

    /**
     * Tracks the specified metadata to the Apptimize server
     *
     * @param eventName the data descriptor
     * @param metaData  the data
     */
    public void trackEventData(String eventName, Map<String, Object> metaData) {
        if (isShutdown) {
            return;
        }

        synchronized (this) {
            // Queued as a metric entry only: no metric counter is updated and no data listener is
            // told.
            eventQueue.addMetric(eventName, metaData);
            uploader.onDataChanged();
        }
    }

    /**
     * Tracks an event
     *
     * @param eventName the name used to identify this event
     */
    public void trackEventByName(String eventName) {
        if (isShutdown) {
            return;
        }

        HashMap<String, Object> eventData = new HashMap<>();
        // Unlike trackEvent, listeners are notified before the lock is taken and before the event
        // is queued.
        notifyEventListeners(eventName, TrackingType.CUSTOM, eventData);

        synchronized (this) {
            metricsRecorder.increment(eventName, 1.0);
            eventQueue.addEvent(eventName, TrackingType.CUSTOM, eventData);

            uploader.onDataChanged();
        }
    }

    /**
     * Tracks a number
     *
     * @param name   the name used to identify this number
     * @param amount the number to track
     */
    public void trackNumber(String name, double amount) {
        if (isShutdown) {
            return;
        }

        synchronized (this) {
            // record is used here rather than increment, and the amount is also the queued event's
            // single property.
            metricsRecorder.record(name, amount);

            Map<String, Object> eventData = new HashMap<>();
            eventData.put(STRINGS[8], amount);

            eventQueue.addEvent(name, TrackingType.CUSTOM, eventData);
            notifyEventListeners(name, TrackingType.CUSTOM, eventData);

            uploader.onDataChanged();
        }
    }

    /**
     * Uploads queued events and metrics: everything needed is captured under the lock, and the
     * network call runs after it is released so tracking calls are not blocked during the upload.
     */
    public void uploadPendingEvents() {
        if (isShutdown) {
            return;
        }

        Experiment currentExperiment;
        VariantSnapshot enrollmentMetricsSnapshot;
        Map overrides;
        Map<String, Object> cachedObjectAttributes;
        long syncedVersion;
        List<JSONObject> batch;
        List keys;

        synchronized (this) {
            currentExperiment = stateManager.getCurrentExperiment();
            if (currentExperiment == null) {
                Log.debug(TAG, STRINGS[20]);
                return;
            }

            enrollmentMetricsSnapshot = metricsRecorder.snapshot();
            overrides = attributeStore.getOverrides();
            cachedObjectAttributes = attributeStore.getAll();
            syncedVersion = metricsRecorder.getSyncedVersion();
            batch = eventQueue.loadPending();

            // Filters the batch in place by the current tracking types before it is sent.
            removeDisallowedKeys(batch);

            keys = currentExperiment.getConfig().getKeys();
            // With no keys in the config, nothing is sent.
            if (keys == null || keys.size() == 0) {
                Log.debug(TAG, STRINGS[21]);
                return;
            }
        }

        // getExperimentSnapshot takes the lock again briefly for this one read.
        HttpURLConnection connection = uploader.upload(keys, currentExperiment, enrollmentMetricsSnapshot, overrides, cachedObjectAttributes, syncedVersion, batch, getExperimentSnapshot());
        // A null connection skips both steps, so the snapshot is not marked uploaded and the batch
        // is not handed back to the queue.
        if (connection != null) {
            metricsRecorder.markUploaded(enrollmentMetricsSnapshot);
            eventQueue.uploadPending(batch, connection);
        }
    }

    /**
     * Iterates over an array of JSONObjects that contain events, and
     * removes the disallowed elements if they have been disabled on
     * the server
     */
    protected void removeDisallowedKeys(List<JSONObject> batch) {
        // Each event's nested object under a fixed key is filtered; events without that object are
        // left as they are.
        for (JSONObject event : batch) {
            JSONObject eventObject = event.optJSONObject(STRINGS[60]);
            if (eventObject == null) {
                continue;
            }

            Iterator<String> keys = eventObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // The key's first character is its type prefix; an empty key would throw
                // StringIndexOutOfBoundsException.
                String keyChar = key.substring(0, 1);
                TrackingType eventType = TrackingPrefixes.byPrefix.get(keyChar);

                // Keys with an unknown prefix, or any key while the filter is unset, are kept.
                if (eventType != null && allowedEventTypes != null) {
                    if (!allowedEventTypes.contains(eventType)) {
                        // Removing through the iterator edits the event object in place without a
                        // ConcurrentModificationException.
                        keys.remove();
                    }
                }
            }
        }
    }

    /**
     * Stops any work SDK does.
     */
    public synchronized void shutdown() {
        // The flag is set first so methods that check it stop at once, then the queue, metrics
        // recorder and uploader are stopped.
        isShutdown = true;

        eventQueue.cancel();
        metricsRecorder.stop();
        uploader.shutdown();
    }

    /**
     * @return a list of the active config sets.
     */
    public synchronized List<ConfigSet> getActiveExperiments() {
        // Returns a new empty list after shutdown or when there is no snapshot.
        if (isShutdown) {
            return new ArrayList<>();
        }

        StateSnapshot state = stateManager.getSnapshot();
        if (state == null) {
            return new ArrayList<>();
        }

        return state.getConfigSets();
    }

    public synchronized Experiment getCurrentState() {
        return stateManager.getCurrentExperiment();
    }

    public synchronized void updateAttributes(Map<String, Object> map) {
        // Shorthand for updating the USER scope.
        updateAttributeMap(EventType.USER, map);
    }

    /**
     * Gets the value of the given attribute.
     */
    public synchronized Object getAttribute(EventType type, String key) {
        return attributeStore.getValue(type, key);
    }

    /**
     * Sets the attribute with the given key and value.
     */
    public synchronized void setAttribute(final EventType type, final String key, final Object value) {
        // Wraps one key and value in a singleton map for updateAttributeMap.
        updateAttributeMap(type, Collections.singletonMap(key, value));
    }

    /**
     * Updates the given map of attributes.
     */
    public synchronized void updateAttributeMap(final EventType type, Map<String, Object> attributeMap) {
        // Records the attributes; an unchanged map does nothing, PARTICIPATION changes are stored
        // without a refresh, and any other change starts a refresh tagged with a reason.
        if (isShutdown) {
            return;
        }

        final boolean attributesUpdated = attributeStore.track(type, attributeMap);

        if (!attributesUpdated) {
            return;
        }

        if (type == EventType.PARTICIPATION) {
            return;
        }

        persistAndNotify(STRINGS[76]);
    }

    public synchronized void clearAttributeScope(EventType type) {
        clearAttributeScopes(Arrays.asList(type));
    }

    public synchronized void clearAttributeScopes(List<EventType> types) {
        if (isShutdown) {
            return;
        }

        // Every scope is cleared before the single refresh that follows.
        for (EventType type : types) {
            attributeStore.record(type);
        }

        persistAndNotify(STRINGS[65]);
    }

    /**
     * Refreshes only when the current experiment's config is an ExperimentDefinition; otherwise
     * the attribute change stays recorded with no refresh.
     */
    private synchronized void persistAndNotify(final String reason) {
        Experiment currentExperiment = stateManager.getCurrentExperiment();
        if (currentExperiment != null && currentExperiment.getConfig() instanceof ExperimentDefinition) {
            refreshWithCallback(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap(), new RefreshReasonCallback(this, reason));
        }
    }

    /**
     * Resolves two static tracking methods by reflection; a missing class is logged at debug level
     * and a missing method at error level, in which case the first method may be set while the
     * second stays null.
     */
    private synchronized void loadReflectionMethods() {
        try {
            Class trackingClass = Class.forName(STRINGS[18]);
            trackMethod = trackingClass.getDeclaredMethod(STRINGS[15], String.class, Map.class);
            trackTestsMethod = trackingClass.getDeclaredMethod(STRINGS[14], String.class, String[].class);
            Log.debug(TAG, STRINGS[17]);
        } catch (ClassNotFoundException e) {
            Log.debug(TAG, STRINGS[16]);
        } catch (NoSuchMethodException e) {
            Log.error(TAG, STRINGS[13]);
        }
    }

    public synchronized void invokeTrackingHooks(Action test) {
        // Both methods must be present and reflection enabled, or no tracking call is made.
        if (trackMethod == null || trackTestsMethod == null || !reflectionEnabled) {
            return;
        }

        try {
            // Send a single tracking call with the test and variant assigned most recently
            String trackingAction = STRINGS[69];
            String testName = test.getName();
            String variantName = test.getVariantName();

            Map<String, String> testAndVariant = new HashMap<>();
            testAndVariant.put(STRINGS[67], test.getName());
            testAndVariant.put(STRINGS[68], test.getVariantName());
            testAndVariant.put(STRINGS[70], testName + "" + variantName);

            // The receiver is null because both methods are called as static methods.
            trackMethod.invoke(null, trackingAction, testAndVariant);

            // Send a tracking call with all tests/variants that the user has participated in
            Map<String, ApptimizeTestInfo> testInfos = getTestInfos();
            ArrayList<String> participatedTestsAndVariants = new ArrayList<>();
            for (String currentTestName : testInfos.keySet()) {
                ApptimizeTestInfo currentTestInfo = testInfos.get(currentTestName);

                // Only tests the user has actually participated in go into the second call.
                if (!currentTestInfo.userHasParticipated()) {
                    continue;
                }

                String currentTestAndVariantName = currentTestInfo.getTestName() + "" + currentTestInfo.getEnrolledVariantName();
                participatedTestsAndVariants.add(currentTestAndVariantName);
            }
            trackTestsMethod.invoke(null, trackingAction, participatedTestsAndVariants.toArray(new String[participatedTestsAndVariants.size()]));
        } catch (IllegalAccessException e) {
            Log.error(TAG, STRINGS[71]);
        } catch (InvocationTargetException e) {
            Log.error(TAG, STRINGS[66]);
        }
    }

    /**
     * Builds the public test info; the start and participation dates stay null when unknown, and
     * the participation count read from PARTICIPATION attributes defaults to 0.
     */
    private ApptimizeTestInfo createTestInfo(Action test) {
        Long testId = test.getId();
        Date startDate = null;
        if (test.getStartTime() != null) {
            startDate = AppUtils.toDate(test.getStartTime());
        }

        Map<Long, Long> participationTimes = enrollmentPolicy.getParticipationTimes();

        Date participatedDate = null;
        if (participationTimes.containsKey(testId)) {
            participatedDate = AppUtils.toDate(participationTimes.get(testId));
        }

        // Same key format as trackEnrollment uses, so the count read here is the cycle stored
        // there.
        String key = "" + testId + "" + test.getPhase();
        Integer participationCount = (Integer) attributeStore.getValue(EventType.PARTICIPATION, key);
        if (participationCount == null) {
            participationCount = new Integer(0);
        }

        return new ApptimizeTestInfo(test.getName(), test.getGroupId(), test.getVariantId(), test.getVariantName(), testId, startDate, participatedDate, enrollmentPolicy.hasParticipated(testId.longValue()), test.getPhase(), test.getCycle(), participationCount.intValue(), getUserId(), getAnonUserId());
    }

    /**
     * Returns the cached map when present; otherwise builds one entry per active test id, keyed by
     * test name, so a later test with the same name replaces an earlier one.
     */
    public synchronized Map<String, ApptimizeTestInfo> getTestInfos() {
        if (testInfoCache != null) {
            Log.verbose(TAG, STRINGS[34]);
            return testInfoCache;
        }

        Map<String, ApptimizeTestInfo> testInfoMap = new HashMap<>();

        Experiment currentExperiment = stateManager.getCurrentExperiment();
        if (currentExperiment == null) {
            // Empty results are returned without being cached, so the next call tries to build
            // again.
            return Collections.unmodifiableMap(testInfoMap);
        }

        StateSource source = currentExperiment.getConfig();
        if (!(source instanceof ExperimentDefinition)) {
            return Collections.unmodifiableMap(testInfoMap);
        }

        ExperimentDefinition experiment = (ExperimentDefinition) source;
        Set<Long> testIds = getEnrolledTestIds();
        for (Long testId : testIds) {
            Action test = experiment.findFirst(testId);
            if (test == null) {
                // An active id with no matching test is logged and skipped.
                Log.error(TAG, STRINGS[32] + testId + STRINGS[35]);
                continue;
            }

            ApptimizeTestInfo testInfo = createTestInfo(test);
            testInfoMap.put(test.getName(), testInfo);
        }

        Log.verbose(TAG, STRINGS[33]);
        testInfoCache = Collections.unmodifiableMap(testInfoMap);
        return testInfoCache;
    }

    /**
     * Returns the cached map when present; otherwise lists pages whose entries are current instant
     * updates or active config sets, keyed by page name.
     */
    public synchronized Map<String, ApptimizeInstantUpdateOrWinnerInfo> getWinnerInfos() {
        if (winnerInfoCache != null) {
            Log.verbose(TAG, STRINGS[31]);
            return winnerInfoCache;
        }

        Map<String, ApptimizeInstantUpdateOrWinnerInfo> winners = new HashMap<>();

        Experiment currentExperiment = stateManager.getCurrentExperiment();
        if (currentExperiment == null) {
            return Collections.unmodifiableMap(winners);
        }

        StateSnapshot snapshot = stateManager.getSnapshot();
        if (snapshot == null) {
            return Collections.unmodifiableMap(winners);
        }

        StateSource source = currentExperiment.getConfig();
        if (!(source instanceof ExperimentDefinition)) {
            return Collections.unmodifiableMap(winners);
        }

        ExperimentDefinition experiment = (ExperimentDefinition) source;

        Collection<Variable> instantUpdateWinners = snapshot.getInstantUpdates().values();
        List<ConfigSet> endedTests = snapshot.getConfigSets();
        for (Page page : experiment.getPages()) {
            List<PageEntry> actions = page.getEntries();
            if (actions == null) {
                continue;
            }

            boolean isWinner = false;
            for (PageEntry action : actions) {
                if (action instanceof Variable) {
                    // A Variable counts when it is among the snapshot's instant updates; a
                    // ConfigSetEntry counts when its config set is among the snapshot's config
                    // sets.
                    isWinner = instantUpdateWinners.contains(action);
                }

                if (action instanceof ConfigSetEntry) {
                    isWinner = endedTests.contains(((ConfigSetEntry) action).getConfigSet());
                }

                if (isWinner) {
                    // Instant-update id and name are filled only for instant-update pages, winner
                    // id and name only for winner pages; the first matching entry decides and the
                    // scan of that page stops.
                    ApptimizeInstantUpdateOrWinnerInfo winnerInfo = new ApptimizeInstantUpdateOrWinnerInfo(page.isInstantUpdate() ? UpdateKind.INSTANT_UPDATE : UpdateKind.WINNER, page.isInstantUpdate() ? page.getInstantUpdateId() : null, page.isInstantUpdate() ? page.getName() : null, page.isWinner() ? page.getWinnerId() : null, page.isWinner() ? page.getName() : null, page.getCreatedAt(), page.getUpdatedAt(), getUserId(), getAnonUserId());
                    winners.put(page.getName(), winnerInfo);
                    break;
                }
            }
        }

        Log.verbose(TAG, STRINGS[30]);
        winnerInfoCache = Collections.unmodifiableMap(winners);
        return winnerInfoCache;
    }

    /**
     * Built fresh on every call with no cache: one unmodifiable map per test variant, keyed by
     * test id, holding its id, variant name, group id and name.
     */
    public synchronized Map<Long, Map<String, Object>> getTestMetadata() {
        Map<Long, Map<String, Object>> testMetadata = new HashMap<>();

        Experiment currentExperiment = stateManager.getCurrentExperiment();
        if (currentExperiment == null) {
            return Collections.unmodifiableMap(testMetadata);
        }

        StateSource source = currentExperiment.getConfig();
        if (!(source instanceof ExperimentDefinition)) {
            return Collections.unmodifiableMap(testMetadata);
        }

        ExperimentDefinition experiment = (ExperimentDefinition) source;
        Collection<Action> tests = experiment.getVariants();
        for (Action test : tests) {
            Map<String, Object> testMetadataMap = new HashMap<>();
            testMetadataMap.put(STRINGS[75], test.getId());
            testMetadataMap.put(STRINGS[74], test.getVariantName());
            testMetadataMap.put(STRINGS[72], test.getGroupId());
            testMetadataMap.put(STRINGS[73], test.getName());

            testMetadata.put(test.getId(), Collections.unmodifiableMap(testMetadataMap));
        }

        return Collections.unmodifiableMap(testMetadata);
    }

    /**
     * Sets the user ID for the current SDK session. Calling this notifies unenrollment from the current tests and
     * resets the user attributes.
     */
    public synchronized void setUserId(String newId) {
        // An unchanged id, including null to null, does nothing.
        if (!ObjectUtils.areEqual(this.userId, newId)) {
            // Listeners hear of unenrollment from the old user's snapshot before the id changes.
            unenrollAllTests(stateManager.getSnapshot());

            this.userId = newId;

            eventQueue.sendMessage(newId);
            stateManager.setUserId(newId);

            // Clearing these five scopes also triggers a refresh through persistAndNotify.
            clearAttributeScopes(Arrays.asList(EventType.USER, EventType.PRIVATE, EventType.CACHED, EventType.CLIENT, EventType.DERIVED));

            // Passing null as the old snapshot makes the comparison start from nothing for the new
            // user's snapshot.
            migrateState(null, stateManager.getSnapshot());
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getAnonUserId() {
        return anonUserId;
    }

    public synchronized void setExperimentRunListener(Apptimize.OnExperimentRunListener listener) {
        experimentRunListener = listener;
    }

    public synchronized void setTestRunListener(Apptimize.OnTestRunListener listener) {
        testRunListener = listener;
    }

    public synchronized void setEnrollmentListener(Apptimize.OnTestEnrollmentChangedListener listener) {
        enrollmentListener = listener;
    }

    public synchronized void addExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        processedListeners.add(listener);
    }

    public synchronized void removeExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        processedListeners.remove(listener);
    }


    /**
     * Returns the state manager's active keys, not the manual enrollments kept in enrolledTestIds.
     */
    final synchronized Set<Long> getEnrolledTestIds() {
        return stateManager.getActiveKeys();
    }

    public synchronized AppConfig getConfig() {
        return config;
    }

    public synchronized StateSnapshot getExperimentSnapshot() {
        return stateManager.getSnapshot();
    }

    public synchronized Map<String, Object> getCachedAttributes() {
        // Read-only view of every cached attribute.
        return Collections.unmodifiableMap(attributeStore.getAll());
    }

    public synchronized Map<String, Object> getUserAttributes() {
        return attributeStore.getUserAttributes();
    }

    public synchronized Map<String, Object> getAttributesFor(EntryFilter filter) {
        return attributeStore.getFor(filter);
    }

    public synchronized Map<String, Object> getAttributeMap(EventType type) {
        return attributeStore.getByType(type);
    }

    public synchronized Map<String, Boolean> getFlags() {
        return Collections.unmodifiableMap(assignmentHelper.getAssignments());
    }

    public synchronized Map<String, Set<String>> getExperimentVariants() {
        return Collections.unmodifiableMap(listenerRegistry.getGroups());
    }

    public synchronized List<Map<String, Object>> getOverrides() {
        return Collections.unmodifiableList(overrideSource.getOverrides());
    }

    /**
     * Static helper for reading one scope from any tracker without an instance of this class.
     */
    public static Map<String, Object> getAttributeValues(final ActionTracker tracker, final EventType type) {
        return tracker.getByType(type);
    }

}
