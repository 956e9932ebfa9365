/*
 * A single volatile enabled flag backs every switch, so all four getters always return the same
 * value. setEnabled writes the flag and then runs every listener on the caller's thread, even when
 * the value did not change. The copy-on-write list lets listeners be added while a change is being
 * delivered.
 */
package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The switches of the running SDK. All are on until the app disables the SDK; listeners run on each change.
 */
class UserConfig {
    private volatile boolean enabled = true;
    private final List<BaseRunnable> listeners = new CopyOnWriteArrayList<BaseRunnable>();

    boolean isEnabled() {
        return enabled;
    }

    /** whether stored state may be written */
    boolean isStorageEnabled() {
        return enabled;
    }

    /** whether the stored state may be refreshed from the server */
    boolean isRefreshEnabled() {
        return enabled;
    }

    /** whether the view hooks may keep caller stacks */
    boolean isStackCacheEnabled() {
        return enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
        for (BaseRunnable listener : listeners) {
            listener.run();
        }
    }

    void addListener(BaseRunnable listener) {
        listeners.add(listener);
    }
}
