/*
 * Holds the app context for the view changes and applies previewed config sets through a callback.
 */
package com.apptimize;

import android.content.Context;
import android.content.res.Resources;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's context and resources for the view changes; applies previewed config sets and tells the
 * editor facades about resources that failed to load.
 */
class ConfigManager {
    private final Context context;
    /**
     * A copy-on-write list, so reportFailure iterates over a snapshot while listeners are added
     * from other threads.
     */
    private final List<ExperimentFailureHandler> listeners = new CopyOnWriteArrayList<ExperimentFailureHandler>();

    ConfigManager(Context context) {
        this.context = context;
    }

    Context getContext() {
        return context;
    }

    Resources getResources() {
        return context.getResources();
    }

    void addListener(ExperimentFailureHandler listener) {
        listeners.add(listener);
    }

    /**
     * Whether the config sets can be applied to the views.
     */
    boolean isValid(List<ConfigSet> configSets) {
        // The only check is that the list is not null; an empty list counts as valid.
        return configSets != null;
    }

    /**
     * Takes the config sets for the views, then runs the callback that applies them.
     */
    void apply(List<ConfigSet> configSets, BaseRunnable callback) {
        if (isValid(configSets)) {
            // The callback runs synchronously on the calling thread, and is skipped entirely for a
            // null list.
            callback.run();
        }
    }

    /**
     * A resource referenced by a change (a remote image) could not be loaded.
     */
    void reportFailure(URI uri) {
        // Listeners are called in the order they were added, on the reporting thread.
        for (ExperimentFailureHandler listener : listeners) {
            listener.reportFailure(uri);
        }
    }
}
