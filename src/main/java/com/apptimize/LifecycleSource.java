/*
 * Counts started activities to tell when the app goes to the background, and passes resume and
 * pause on to the registered ActivityCallbacks. The constructor adds itself as the first
 * ActivityListener and registers an ActivityLifecycleDispatcher, built over this source, with the
 * Application. onStarted raises the count; onStopped lowers it and, once it is zero, calls
 * onAppBackgrounded on every callback. stop unregisters the dispatcher and drops the callbacks,
 * but leaves the listener list as it is.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's Activity lifecycle, seen from the Application (made on the main thread at setup): it fans the
 * Activity callbacks out to its listeners, and tells its ActivityCallbacks when the app goes to the background
 * and when an Activity resumes or pauses.
 */
class LifecycleSource implements ActivityListener {
    /**
     * Copy-on-write, so callbacks can be added or cleared while a dispatch is iterating; each pass
     * walks a snapshot.
     */
    final List<ActivityListener> listeners = new CopyOnWriteArrayList<ActivityListener>();
    private final List<ActivityCallbacks> callbacks = new CopyOnWriteArrayList<ActivityCallbacks>();
    private final Application application;
    /** the app's class loader, for the parts that look up app classes */
    final ClassLoader classLoader;
    private final ActivityLifecycleDispatcher dispatcher;
    // Activities started and not stopped (main thread only)
    private int startedCount;

    LifecycleSource(Application application, ClassLoader classLoader) {
        this.application = application;
        this.classLoader = classLoader;
        this.listeners.add(this);
        this.dispatcher = new ActivityLifecycleDispatcher(this);
        application.registerActivityLifecycleCallbacks(dispatcher);
    }

    void addListener(ActivityCallbacks listener) {
        callbacks.add(listener);
    }

    /**
     * Also true before any activity has started, not only after the last one stops.
     */
    boolean isInBackground() {
        return startedCount == 0;
    }

    /** stops listening to the app */
    void stop() {
        application.unregisterActivityLifecycleCallbacks(dispatcher);
        callbacks.clear();
    }

    @Override
    public void onCreated(Activity activity) {
    }

    @Override
    public void onStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onResumed(Activity activity) {
        for (ActivityCallbacks callback : callbacks) {
            callback.onActivityResumed(activity);
        }
    }

    @Override
    public void onPaused(Activity activity) {
        for (ActivityCallbacks callback : callbacks) {
            callback.onActivityPaused(activity);
        }
    }

    @Override
    public void onStopped(Activity activity) {
        // The guard keeps the count from going negative when a stop arrives without a matching
        // start, such as for an activity started before registration.
        if (startedCount > 0) {
            startedCount--;
        }
        // Checked after every stop. For example, start A, start B, stop B, stop A reports the
        // background only on A's stop; a further stop at zero reports it again.
        if (startedCount == 0) {
            for (ActivityCallbacks callback : callbacks) {
                callback.onAppBackgrounded();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Activity activity) {
    }

    @Override
    public void onDestroyed(Activity activity) {
    }
}
