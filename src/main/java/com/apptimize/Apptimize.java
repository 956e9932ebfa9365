/*
 * Static facade between the app and the SDK. setup builds the whole object graph once and
 * publishes it through the volatile engine field. Every other public call reads that field into a
 * local first, so a call made before setup, or racing it, does nothing or returns null or an empty
 * map. Listeners set before setup are kept in static fields and handed to the ExperimentManager
 * when setup builds it; listeners set afterwards also go straight to the engine. QA forcing, user
 * id changes and disabling are delegated to small task objects that run on the calling thread.
 */
package com.apptimize;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The app's entry to the SDK: setup, code-block tests, dynamic variables and feature flags, event tracking,
 * user ids and attributes, listeners, forced variants (QA) and disabling.
 */
public final class Apptimize {
    /** the log tag of the facade and its runnables */
    static final String TAG = Apptimize.class.getSimpleName();
    /** control-flow switch the compiled code reads; stays false */
    static boolean flowFlag;
    /** the engine, null until setup has built it */
    static volatile ApptimizeEngine engine;
    /** the SDK context, null until setup */
    static volatile ApptimizeClient client;
    /** released when experiment metadata has been processed for the first time */
    static final CountDownLatch metadataProcessed = new CountDownLatch(1);
    static final AtomicBoolean processedOnce = new AtomicBoolean(false);
    /** turns calls away once the SDK is disabled */
    static volatile CallGuard callGuard;
    /** the Activity lifecycle source of the app, made on the main thread at setup */
    static volatile LifecycleSource lifecycleSource;
    /** the value each dynamic variable returned last */
    static final Map<ApptimizeVar<?>, Object> variableValues = Collections.synchronizedMap(new HashMap<ApptimizeVar<?>, Object>());
    /** code-block tests forced to a named variant method (QA) */
    static final Map<String, String> forcedTestVariants = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Assigned by setup and null until then; runTest and isFeatureFlagOn pass it to their
     * resolvers as it is, so they receive null before setup.
     */
    private static ApptimizeOptions options;
    /**
     * The three listener fields are remembered so that listeners registered before setup reach the
     * ExperimentManager constructor, which reads them once during setup.
     */
    private static OnExperimentRunListener experimentRunListener;
    private static OnTestRunListener testRunListener;
    private static OnTestEnrollmentChangedListener enrollmentListener;
    /**
     * Holds processed-listeners added before the engine exists. It is copy-on-write because setup
     * copies it while other threads may add or remove entries. After setup, additions go to the
     * engine instead, but removal still clears this list too.
     */
    private static final List<OnExperimentsProcessedListener> processedListeners = new CopyOnWriteArrayList<OnExperimentsProcessedListener>();

    private Apptimize() {
    }

    public interface OnExperimentRunListener {
        void onExperimentRun(String experimentName, String variantName, boolean firstRun);
    }

    public interface OnTestRunListener {
        void onTestRun(ApptimizeTestInfo info, IsFirstTestRun isFirstRun);
    }

    public interface OnTestEnrollmentChangedListener {
        void onEnrolledInTest(ApptimizeTestInfo info);

        void onUnenrolledInTest(ApptimizeTestInfo info, UnenrollmentReason reason);
    }

    public interface OnExperimentsProcessedListener {
        void onExperimentsProcessed();
    }

    public enum IsFirstTestRun {
        YES, NO
    }

    public enum UnenrollmentReason {
        /** the customer user id changed, so the user was allocated anew */
        CUSTOMER_USER_ID_CHANGED,
        /** the test dropped out of the user's enrolled set */
        UNKNOWN
    }

    /** called once, after experiment metadata has been processed for the first time */
    static void onFirstProcessed() {
        // Counting down a latch whose count is already zero has no effect, so repeated calls are
        // harmless; anything waiting on metadataProcessed is released by the first call.
        metadataProcessed.countDown();
    }

    static ApptimizeOptions getOptions() {
        return options;
    }

    public static void setup(Context context, String appKey) {
        setup(context, appKey, null);
    }

    /**
     * Starts the SDK once: builds its parts, loads the stored experiment state and, when the options ask for it,
     * waits up to the metadata timeout for fresh metadata.
     *
     * @throws ValidationException when a property in the options is unknown or invalid
     */
    public static synchronized void setup(Context context, String appKey, ApptimizeOptions setupOptions) {
        // Checked under the class lock. engine is assigned near the end of setup, so a setup that
        // threw earlier leaves it null, and a later call runs the whole setup again.
        if (Apptimize.engine != null) {
            Log.warn(TAG, "Already set up");
            return;
        }
        // A null options argument gets defaults. The options are stored in the static field before
        // validation, so getOptions returns them even if validation throws.
        options = setupOptions != null ? setupOptions : new ApptimizeOptions();
        Properties properties = options.getProperties();
        // Runs before the client, the threads or the storage are created, so invalid properties
        // stop setup before any of them exist.
        ApptimizeEngine.validateProperties(properties);
        Context appContext = context.getApplicationContext();

        ApptimizeClient client = new ClientFactory().resolve();
        // Published right away, before the engine; disable uses it whenever it is non-null, even
        // if a later step of setup fails.
        Apptimize.client = client;
        client.getBindingRegistry().start(appContext);
        callGuard = new CallGuard(options.getLogLevel());

        // One database backs both workers and all the EditableStorage tables below ("attributes",
        // "state", "snapshot").
        Database database = new Database(appContext);
        client.getWorker().setStorage(database);
        client.getReportWorker().setStorage(database);

        // the lifecycle source registers for Activity callbacks: made on the main thread
        AtomicReference<LifecycleSource> lifecycleReference = new AtomicReference<LifecycleSource>();
        runOnMainThreadAndWait(new LifecycleSourceCreateTask(appContext, context, lifecycleReference));
        // Read only after runOnMainThreadAndWait returns. If that wait was interrupted, the task
        // may not have run yet, and the reference can still be null here.
        lifecycleSource = lifecycleReference.get();

        String appId = AppUtils.getOrCreateAnonymousId(appContext, client);
        String userId = UserIdStore.load(appContext);
        // Debug builds run in non-production mode. The flag goes to both the ExperimentManager and
        // the ActivityTracker.
        boolean productionMode = !AppUtils.isDebugBuild(appContext, client);

        // Copied so that the ExperimentManager gets its own list, independent of later changes to
        // processedListeners.
        List<OnExperimentsProcessedListener> listeners = new ArrayList<OnExperimentsProcessedListener>(processedListeners);
        SettingsProvider settingsProvider = new SettingsProvider();
        EventQueue eventQueue = EventQueue.create(database, client, client.getWorker().getExecutor());
        ActionTracker actionTracker = new ActionTracker(new EditableStorage(database, "attributes"), client);
        // The same override source is shared by the event reporter and the experiment manager.
        OverrideSource overrideSource = new OverrideSource(new ArrayList<Map<String, Object>>());
        EventReporter eventReporter = new EventReporter(database, actionTracker, overrideSource, client, eventQueue,
                new TaskExecutor(client.getWorker().getExecutor()));
        EditableStorage stateStorage = new EditableStorage(database, "state");
        Uploader uploader = new Uploader(client.getWorker().getExecutor(), settingsProvider.getConfig().getEventFlushInterval());
        // stateStorage is passed twice, once inside the StateHolder and once as its own argument,
        // so both work on the same "state" table.
        ExperimentManager experimentManager = new ExperimentManager(new StateHolder(stateStorage, client, false), eventReporter,
                overrideSource, new MetricsRecorder(appContext, client), actionTracker, new AssignmentHelper(), new ListenerRegistry(),
                new EnrollmentPolicy(appContext), experimentRunListener, testRunListener, enrollmentListener, listeners,
                new AppConfig(new HashMap<String, Object>()), appKey, appId, userId, new HashMap<String, Object>(),
                new HashMap<String, Object>(), new EditableStorage(database, "snapshot"), stateStorage,
                new SettingsListener(settingsProvider), uploader, appContext, client, settingsProvider, productionMode, true, true);
        // Registered after construction because the listener needs the finished manager.
        experimentManager.addExperimentsProcessedListener(new ProcessedListener(experimentManager));
        client.getErrorReporter().attach(experimentManager);

        SessionManager sessionManager = new SessionManager(client, experimentManager, options.getMetadataUrls(), ExecutorHolder.background);
        // The device name is derived from the options and appId, so a default can be built when
        // the options give none.
        SyncManager syncManager = new SyncManager(appKey, appId, AppUtils.getDeviceName(options, appId), ApptimizeEngine.getServerUrl(properties),
                new WebSocketClientFactory(), experimentManager, sessionManager, client, false);
        syncManager.attach(lifecycleSource);
        SdkState.initialize(appContext, appKey, syncManager);

        DebugFlags.start(appContext, false);
        FragmentLifecycleSource fragmentSource = new FragmentLifecycleSource();
        // The application context is cast to Application to register Activity callbacks. The
        // fragment source is registered before the tracker's lifecycle callbacks.
        Application application = (Application) appContext;
        application.registerActivityLifecycleCallbacks(fragmentSource);
        ActivityTracker tracker = new ActivityTracker(lifecycleSource.classLoader, fragmentSource, syncManager, client, experimentManager,
                new UiExecutor(), new ConfigManager(appContext), productionMode);
        application.registerActivityLifecycleCallbacks(tracker.lifecycle);

        ApptimizeEngine engine = new ApptimizeEngine(experimentManager, syncManager, client, appContext, appKey,
                client.getWorker(), client.getReportWorker(), options, properties, true);
        engine.initializeWorkers();
        // Built only for what its constructor does; the reference is not kept.
        new ANRWatchdog(client, lifecycleSource);
        experimentManager.addLifecycleListener(lifecycleSource);
        // The engine is published only after its workers and the lifecycle listener are in place,
        // so public calls never see an engine that is only partly set up. Sync and the event
        // uploader start after this.
        Apptimize.engine = engine;
        sessionManager.sync();
        new EventUploader(sessionManager, client, client.getWorker().getExecutor(),
                settingsProvider.getConfig().getRefreshInterval()).start();

        // Runs on the calling thread. With a non-null metadata timeout, this may block setup for
        // up to that many ms; the given exception is handed over for the case where metadata does
        // not arrive in time.
        new WaitForMetadataTask(options, new IllegalStateException("Experiment metadata did not arrive before the timeout")).run();
    }

    /**
     * Runs the task on the main thread and blocks until it ends. On the main thread itself the
     * task runs inline, because posting to that thread and then waiting on it would never return.
     */
    private static void runOnMainThreadAndWait(final BaseRunnable task) {
        if (AppUtils.isMainThread()) {
            task.run();
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        AppUtils.runOnMainThread(new BaseRunnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    // Released in finally so that an exception thrown by the task still frees the
                    // waiting thread.
                    done.countDown();
                }
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            // On interrupt the wait ends, possibly before the task ran. The interrupt flag is
            // restored and the caller continues without the result.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Runs the variant method of the test that the user is allocated to, or baseline(). An unchecked exception
     * that the variant code throws is rethrown.
     */
    public static void runTest(String testName, ApptimizeTest test) {
        // The resolver hands back the unchecked exception from the variant code instead of
        // throwing it, and null when the test ran normally. Rethrowing it here makes it surface in
        // the app's call to runTest.
        RuntimeException thrown = new ErrorCaptureResolver(test, testName, options).resolve();
        if (thrown != null) {
            throw thrown;
        }
    }

    /** QA: runTest runs the named variant method of this test from now on */
    public static void forceTestVariant(String testName, String variantMethodName) {
        new ForceTestVariantTask(testName, variantMethodName).run();
    }

    public static boolean isFeatureFlagOn(String name) {
        return new BooleanVariableResolver(name, options).resolve();
    }

    public static void track(String eventName) {
        // The volatile field is read once into a local so the null check and the call use the same
        // engine; before setup the event is dropped.
        ApptimizeEngine engine = Apptimize.engine;
        if (engine != null) {
            engine.trackEvent(eventName);
        }
    }

    /** adds the value to the event's total */
    public static void track(String eventName, double value) {
        ApptimizeEngine engine = Apptimize.engine;
        if (engine != null) {
            engine.recordMetric(eventName, value);
        }
    }

    /** records a value of the named metric */
    public static void recordValue(String name, double value) {
        ApptimizeEngine engine = Apptimize.engine;
        if (engine != null) {
            engine.recordValue(name, value);
        }
    }

    /** tracks an event of the given type with its metadata */
    public static void track(String eventName, TrackingType type, Map<String, Object> metadata) {
        ApptimizeEngine engine = Apptimize.engine;
        if (engine != null) {
            engine.trackEvent(eventName, type, metadata);
        }
    }

    public static void setCustomerUserId(String customerUserId) {
        new SetCustomerUserIdTask(customerUserId).run();
    }

    public static String getCustomerUserId() {
        return new StringCaptureResolver().resolve();
    }

    public static String getApptimizeAnonUserId() {
        return new StringVariable().resolve();
    }

    public static void setUserAttribute(String name, String value) {
        // All four overloads box the value and store it in the USER scope through setAttribute;
        // before setup the attribute is dropped.
        setAttribute(name, value);
    }

    public static void setUserAttribute(String name, int value) {
        setAttribute(name, value);
    }

    public static void setUserAttribute(String name, double value) {
        setAttribute(name, value);
    }

    public static void setUserAttribute(String name, boolean value) {
        setAttribute(name, value);
    }

    private static void setAttribute(String name, Object value) {
        ApptimizeEngine engine = Apptimize.engine;
        if (engine != null) {
            engine.setScopedValue(EventType.USER, name, value);
        }
    }

    public static void setUserAttributes(Map<String, Object> attributes) {
        ApptimizeEngine engine = Apptimize.engine;
        if (engine != null) {
            engine.updateAttributes(attributes);
        }
    }

    public static void removeAllUserAttributes() {
        ApptimizeEngine engine = Apptimize.engine;
        if (engine != null) {
            engine.clearScope(EventType.USER);
        }
    }

    public static Object getUserAttribute(String name) {
        ApptimizeEngine engine = Apptimize.engine;
        return engine != null ? engine.getValue(name) : null;
    }

    public static Map<String, Object> getUserAttributes() {
        ApptimizeEngine engine = Apptimize.engine;
        // Before setup this returns an immutable empty map, unlike getTestInfo,
        // getInstantUpdateAndWinnerInfo and getVariants, which return null.
        return engine != null ? engine.getScopeValues(EventType.USER) : Collections.<String, Object>emptyMap();
    }

    public static void setOnExperimentRunListener(OnExperimentRunListener listener) {
        // The field is kept so the listener reaches a manager built by a later setup; when the
        // engine already exists, the listener is also given to it.
        experimentRunListener = listener;
        ApptimizeEngine engine = Apptimize.engine;
        if (engine != null) {
            engine.addExperimentRunListener(listener);
        }
    }

    public static void setOnTestRunListener(OnTestRunListener listener) {
        testRunListener = listener;
        ApptimizeEngine engine = Apptimize.engine;
        if (engine != null) {
            engine.addTestRunListener(listener);
        }
    }

    public static void setOnTestEnrollmentChangedListener(OnTestEnrollmentChangedListener listener) {
        enrollmentListener = listener;
        ApptimizeEngine engine = Apptimize.engine;
        if (engine != null) {
            engine.addEnrollmentListener(listener);
        }
    }

    public static void addOnExperimentsProcessedListener(OnExperimentsProcessedListener listener) {
        ApptimizeEngine engine = Apptimize.engine;
        // Before setup the listener waits in processedListeners and is passed on when setup builds
        // the manager; after setup it goes straight to the engine.
        if (engine != null) {
            engine.addExperimentsProcessedListener(listener);
        } else {
            processedListeners.add(listener);
        }
    }

    public static void removeOnExperimentsProcessedListener(OnExperimentsProcessedListener listener) {
        // Removed from both places, since the listener may have been added before or after setup.
        processedListeners.remove(listener);
        ApptimizeEngine engine = Apptimize.engine;
        if (engine != null) {
            engine.removeExperimentsProcessedListener(listener);
        }
    }

    /** the tests the user is enrolled in, by test name */
    public static Map<String, ApptimizeTestInfo> getTestInfo() {
        ApptimizeEngine engine = Apptimize.engine;
        // Before setup this returns null, not an empty map.
        return engine != null ? engine.getTestInfo() : null;
    }

    /** the instant updates and winners that apply to the user, by name */
    public static Map<String, ApptimizeInstantUpdateOrWinnerInfo> getInstantUpdateAndWinnerInfo() {
        ApptimizeEngine engine = Apptimize.engine;
        return engine != null ? engine.getInstantUpdateInfo() : null;
    }

    /** every variant of the current experiment definition, by variant id */
    public static Map<Long, Map<String, Object>> getVariants() {
        ApptimizeEngine engine = Apptimize.engine;
        return engine != null ? engine.getVariants() : null;
    }

    /** QA: allocates the user to this variant */
    public static void forceVariant(long variantId) {
        new ForceVariantTask(variantId).run();
    }

    public static void clearForcedVariant(long variantId) {
        new ClearForcedVariantTask(variantId).run();
    }

    public static void clearAllForcedVariants() {
        new ClearAllForcedVariantsTask().run();
    }

    /** stops the SDK for the rest of the process: calls are ignored from now on */
    public static void disable() {
        // Each step checks its own field, so disable can run before, during or after setup. The
        // guard is disabled and the settings flag turned off before the shutdown task runs.
        CallGuard guard = callGuard;
        if (guard != null) {
            guard.disable();
        }
        ApptimizeClient client = Apptimize.client;
        if (client != null) {
            client.getSettings().setEnabled(false);
        }
        new ShutdownTask().run();
    }
}
