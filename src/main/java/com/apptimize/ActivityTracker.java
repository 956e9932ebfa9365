/*
 * Keeps per-activity, per-item and per-object TrackedState records and their listener lists in
 * three StateMaps, creating each entry the first time it is asked for. The constructor wires the
 * collaborators in order: binding registry, Flags dispatcher and lifecycle bridge, binding
 * modules, then listeners on the run handler, payload manager, config manager and experiment
 * manager. Activity lifecycle callbacks attach or detach activities on the UiExecutor and hand it
 * tasks. The getOrCreate and listener methods call verifyThread first, so they expect to run on
 * the executor's thread. Listener lists go back to the experiment manager when an activity stops
 * or an item or object goes away.
 */
package com.apptimize;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks the states of activities, items and hosted objects, together with the listeners
 * bound to them, and publishes updates of them through the executor.
 */
public class ActivityTracker {

    /**
     * Copied into a local at the start of the constructor, getActivityInfo and getTrackedObjects.
     * When true, those loops return after their first element and the constructor flips
     * AppConfig.toggled.
     */
    public static boolean debugEnabled = false;
    static final String TAG = ActivityTracker.class.getSimpleName();

    /*
     * Tracked states
     */
    private final StateMap<Activity> activityStates;
    /**
     * Keyed by hosted objects and built with the same flag as activityStates, while itemStates is
     * built with the other value.
     */
    final StateMap<Object> objectStates;
    StateMap<ViewEvent> itemStates;
    /**
     * A WeakHashMap, so an entry does not keep its object alive. The value is the shouldTrack
     * result for the object's activity at the time markPending ran.
     */
    final Map<Object, Boolean> pendingObjects;
    final ExperimentManager experimentManager;
    /**
     * Told to update after layout passes, applied configs and attached decor views. It also
     * receives payloads and is registered as a config-manager listener.
     */
    final ExperimentFailureHandler editorFacade;

    final LifecycleBridge lifecycle;
    final Flags eventDispatcher;

    private PropertyBindingRegistry propertyBindings;

    final UiExecutor executor;

    /**
     * When false, shouldTrack accepts every activity.
     */
    final boolean useActivityFilter;

    private PopupOwner popupOwner;
    ConfigManager configManager;
    UpdateClock clock;

    // stored XOR-encoded with a repeating five-value key
    private final static String[] keys = decode("", "", "", "", "", "");

    /**
     * runHandler and payloadManager may be null and are skipped, but configManager,
     * experimentManager and client are dereferenced and must not be.
     */
    public ActivityTracker(ClassLoader classLoader, ResultHandler runHandler, SyncManager payloadManager, ApptimizeClient client, ExperimentManager experimentManager, UiExecutor apiExecutor, ConfigManager configManager, boolean useActivityFilter) {
        boolean debugLog = debugEnabled;

        // Initialize state:
        this.activityStates = new StateMap<>(true);
        this.objectStates = new StateMap<>(true);
        this.itemStates = new StateMap<>(false);
        this.pendingObjects = new WeakHashMap<>();

        // One clock is shared by every TrackedState created here and supplies the offset captured
        // in applyConfig.
        this.clock = UpdateClock.create();

        this.executor = apiExecutor;

        // cache references to other SDK components
        this.configManager = configManager;
        this.experimentManager = experimentManager;

        this.popupOwner = new PopupOwner(this.executor, client);
        this.popupOwner.setListener(new PopupListener(this, null));

        this.propertyBindings = new PropertyBindingRegistry();

        // create the lifecycle shim
        this.lifecycle = new LifecycleBridge(this);

        // Needs propertyBindings and lifecycle, so both must be built before this line.
        this.eventDispatcher = new Flags(classLoader, this.propertyBindings, apiExecutor, this.lifecycle, client);

        this.useActivityFilter = useActivityFilter;

        // Completes the two-way link between registry and dispatcher before any binding module is
        // registered.
        this.propertyBindings.setFlags(this.eventDispatcher);

        // register the binding modules
        initializeModules(this.propertyBindings, configManager);

        this.editorFacade = new ExperimentFailureHandler(this, payloadManager, client.getSettings(), apiExecutor);

        if (runHandler != null) {
            runHandler.addListener(new ResultListener(this, null));
        }

        if (payloadManager != null) {
            payloadManager.setDispatcher(new PayloadListener(this, null));
        }

        configManager.addListener(this.editorFacade);

        // publish immediately if a snapshot is already present
        if (experimentManager.getExperimentSnapshot() != null) {
            // When a snapshot already exists, a partial update (includeCode false) is posted at
            // once. The experiment listener is only added on the next statement.
            postUpdate(false);
        }

        experimentManager.addListener(new ExperimentUpdateListener(this, null));

        // The debug result listener and the hook-manager object listener are added only when
        // DebugFlags reports ready.
        if (DebugFlags.isReady()) {
            if (runHandler != null) {
                runHandler.addListener(new DebugResultListener(this, null));
            }
            this.eventDispatcher.getHookManager().addListener(new ObjectListener(this, null));
        }

        if (debugLog) {
            // Each construction with debugging on toggles the static flag, so a second such
            // construction sets it back.
            AppConfig.toggled = !AppConfig.toggled;
        }
    }

    /**
     * Each character is XORed with a key picked by its position modulo 5, so positions 0, 5 and 10
     * share a key and position 7 uses the key for case 2. Output length equals input length, and
     * results are interned so equal strings share one instance.
     */
    private static String[] decode(String... encoded) {
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 117;
                        break;
                    case 1:
                        key = 77;
                        break;
                    case 2:
                        key = 99;
                        break;
                    case 3:
                        key = 112;
                        break;
                    default:
                        key = 43;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        return decoded;
    }

    /**
     * Registers each binding module with the registry. The resource module gets the provider's
     * Resources, and the image modules also get the provider itself.
     */
    private static void initializeModules(PropertyBindingRegistry registry, ConfigManager configProvider) {
        Resources resources = configProvider.getResources();

        ResourceBindings.register(registry, resources);
        ImageResourceBindings.register(registry, resources, configProvider);
        SearchViewBindings.registerBindings(registry);
        ViewPagerBindings.register(registry);
        ActionBarBindings.register(registry);
        MenuItemBindings.register(registry);
        AlertDialogBindings.register(registry);
        DrawerLayoutBindings.register(registry);
        ProgressBarBindings.register(registry);
        DrawableBindings.register(registry);
        ExpandableListBindings.register(registry);
        ImageViewBindings.bindImageView(registry, configProvider);

    }

    /**
     * Posts an update of the tracked state to the executor.
     */
    void postUpdate(boolean includeCode) {
        // includeCode is passed through to the task. flushAndRefresh sends true, and the
        // constructor's snapshot check sends false.
        this.executor.execute(new ActivityTrackerStartTask(this, includeCode));
    }

    /**
     * Returns the JSON form of the activity's state followed by the states of all tracked items.
     */
    public JSONArray getActivityInfo(Activity activity) {
        // Returns an empty array when shouldTrack rejects the activity. Otherwise the activity's
        // state, created if absent, comes first, followed by every tracked item state, not only
        // the items of this activity.
        boolean forever = debugEnabled;
        this.executor.verifyActivity(activity);
        this.executor.verifyThread();
        JSONArray array = new JSONArray();
        if (this.shouldTrack(activity)) {
            array.put(this.getOrCreateActivityState(activity).toJson());
            for (TrackedState state : this.itemStates.states()) {
                array.put(state.toJson());
                if (forever) {
                    return array;
                }
            }
        }
        return array;
    }

    /**
     * Creates the state once through TrackedState.forActivity and caches it, so later calls for
     * the same activity return the same instance.
     */
    final TrackedState getOrCreateActivityState(Activity activity) {
        this.executor.verifyActivity(activity);
        this.executor.verifyThread();
        TrackedState state = this.activityStates.getState(activity);
        if (state != null) {
            return state;
        }
        state = TrackedState.forActivity(activity, this.clock, this.eventDispatcher);
        this.activityStates.putState(activity, state);
        return state;
    }

    /**
     * Checks only the thread, not the activity, unlike the activity variant.
     */
    TrackedState getOrCreateItemState(Activity activity, ViewEvent item, View view) {
        this.executor.verifyThread();
        TrackedState state = this.itemStates.getState(item);
        if (state != null) {
            return state;
        }
        state = TrackedState.forItem(item, activity, view, this.clock, this.eventDispatcher);
        this.itemStates.putState(item, state);
        return state;
    }

    /**
     * scrollOffset is used only when the state is first created. A later call with another offset
     * returns the cached state unchanged.
     */
    TrackedState getOrCreateViewState(Object object, View view, Integer scrollOffset) {
        this.executor.verifyThread();
        TrackedState state = this.objectStates.getState(object);
        if (state != null) {
            return state;
        }
        state = TrackedState.forObject(object, view, scrollOffset, this.clock, this.eventDispatcher);
        this.objectStates.putState(object, state);
        return state;
    }

    /**
     * On first request it builds a placeholder target id from the activity's class, wraps it in
     * ActivityListeners and caches it. Later calls get that same list back.
     */
    List<TargetId> getActivityListeners(Activity activity) {
        this.executor.verifyActivity(activity);
        this.executor.verifyThread();
        List<TargetId> listeners = this.activityStates.getTargetIds(activity);
        if (listeners != null) {
            return listeners;
        }
        TargetId id = Placeholder.create(keys[1], activity.getClass(), null, null);
        ActivityListeners newListeners = new ActivityListeners(this, id);
        this.activityStates.putTargetIds(activity, newListeners);
        return newListeners;
    }

    List<TargetId> getItemListeners(Activity activity, ViewEvent item) {
        this.executor.verifyThread();
        List<TargetId> listeners = this.itemStates.getTargetIds(item);
        if (listeners != null) {
            return listeners;
        }
        // The item's id is built from both the host's class and the activity's class.
        TargetId id = Placeholder.create(keys[0], item.getHost().getClass(), activity.getClass(), null);
        ActivityListeners newListeners = new ActivityListeners(this, id);
        this.itemStates.putTargetIds(item, newListeners);
        return newListeners;
    }

    List<TargetId> getViewListeners(Object object, Integer offset) {
        this.executor.verifyThread();
        List<TargetId> listeners = this.objectStates.getTargetIds(object);
        if (listeners != null) {
            return listeners;
        }
        // The offset goes into the object's id, so only the offset from the first call is kept.
        TargetId id = Placeholder.create(keys[2], object.getClass(), null, offset);
        ActivityListeners newListeners = new ActivityListeners(this, id);
        this.objectStates.putTargetIds(object, newListeners);
        return newListeners;
    }

    /**
     * Returns the hosts of all tracked items.
     */
    public List<Object> getTrackedObjects() {
        boolean forever = debugEnabled;
        List<Object> objects = new ArrayList<>();
        // Items that share a host add that host more than once, since the result is a plain list.
        for (ViewEvent item : this.itemStates.keys()) {
            objects.add(item.getHost());
            if (forever) {
                return objects;
            }
        }
        return objects;
    }

    /**
     * Returns referenced states
     */
    final List<TrackedState> getAllStates() {
        // The order is all activity states, then item states, then object states.
        List<TrackedState> states = new ArrayList<>();
        states.addAll(this.activityStates.states());
        states.addAll(this.itemStates.states());
        states.addAll(this.objectStates.states());
        return states;
    }

    /**
     * Clears the executor, then posts a full update.
     */
    final void flushAndRefresh() {
        this.executor.clear();
        this.postUpdate(true);
    }

    final void flush() {
        this.editorFacade.update();
    }


    final void onPause() {
        // The refresh task is posted, not run inline.
        this.executor.post(new ActivityTrackerRefreshTask(this));
    }

    void applyConfig(Activity activity, JSONObject json) {
        this.executor.verifyActivity(activity);
        this.executor.verifyThread();

        // optString does not throw when the key is absent, so the source is set even for a partial
        // JSON object.
        this.editorFacade.setSource(json.optString(keys[4]));

        try {
            // getJSONArray throws when the key is missing or not an array. That case is logged and
            // no config is applied, but the update below still runs.
            List<ConfigSet> configSets = ConfigSet.fromJsonArray(json.getJSONArray(keys[3]));
            // The clock value is captured now and handed to the refresh task together with the
            // parsed config sets.
            Integer offset = this.clock.current();
            this.configManager.apply(configSets, new StyleRefreshTask(this, offset, configSets));
        } catch (JSONException e) {
            Log.error(ActivityTracker.TAG, keys[5], e);
        }

        this.editorFacade.update();

    }

    void processPayload(JSONObject json) {
        this.editorFacade.handlePayload(json);
    }

    void attachLayoutListeners(TrackedState state, View decorView) {
        this.executor.verifyThread();

        ViewTreeObserver observer = decorView.getViewTreeObserver();
        // Each call adds a new layout listener and a new scroll listener, so attaching the same
        // decor view twice registers both twice.
        if (observer != null) {
            observer.addOnGlobalLayoutListener(new LayoutListener(this));
            observer.addOnScrollChangedListener(new ScrollChangeListener(this));
        }

        // A null state is allowed; only the listeners are attached and the facade is updated.
        if (state != null) {
            state.refresh(this.clock);
        }

        this.editorFacade.update();

    }

    final void onActivityResumed(Activity activity) {
        // The activity is attached before the resume handler is queued, so the handler runs with
        // it attached.
        this.executor.attach(activity);

        this.executor.enqueue(new ActivityResumeHandler(this));
    }

    final void onActivityStopped(Activity activity) {
        // Releases the activity's listeners only if they were ever created. The TrackedState stays
        // in activityStates.
        List<TargetId> activityListeners = this.activityStates.getTargetIds(activity);
        if (activityListeners != null) {
            this.experimentManager.releaseListeners(activityListeners);
        }
    }

    void onActivityPaused(Activity activity) {
        this.executor.detach(activity);
    }

    void markPending(Object object, Activity activity) {
        // The tracking decision is frozen at call time; later changes to the filter do not update
        // it.
        this.pendingObjects.put(object, this.shouldTrack(activity));
    }

    void onObjectRemoved(Object object) {
        // Calls removeListeners here, while flushObjectEvents and the item and activity paths call
        // releaseListeners.
        List<TargetId> listeners = this.objectStates.getTargetIds(object);
        if (listeners != null) {
            this.experimentManager.removeListeners(listeners);
        }
    }

    final void scheduleObjectView(Object object, View view, Integer offset) {
        this.executor.post(new ActivityFragmentTask(this, object, view, offset));
    }

    void flushObjectEvents(Object object) {
        List<TargetId> listeners = this.objectStates.getTargetIds(object);
        if (listeners != null) {
            this.experimentManager.releaseListeners(listeners);
        }
    }

    void queueItemView(ViewEvent item, View view) {
        this.executor.enqueue(new ItemViewTask(this, item, view));
    }

    void releaseItem(ViewEvent item) {
        // Listeners are released right away, before the release task is queued on the executor.
        List<TargetId> listeners = this.itemStates.getTargetIds(item);
        if (listeners != null) {
            this.experimentManager.releaseListeners(listeners);
        }
        this.executor.enqueue(new ItemReleaseTask(this, item));
    }

    /**
     * Checks whether the activity passes the activity filter, if one is used.
     */
    final boolean shouldTrack(Activity activity) {
        // With the filter off this is true for every activity; with it on,
        // AppUtils.isExplicitlyEnabled decides.
        return !this.useActivityFilter || AppUtils.isExplicitlyEnabled(activity);
    }
}
