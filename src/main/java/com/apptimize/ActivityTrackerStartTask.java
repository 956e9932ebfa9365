/*
 * Checks the active experiments against the config manager. If they are valid, it updates the
 * tracker clock with them and, when applyImmediately is set, posts a flush task that refreshes
 * tracked states. Otherwise it only logs a debug message.
 */
package com.apptimize;

import java.util.List;

class ActivityTrackerStartTask extends BaseRunnable {
    final boolean applyImmediately;
    final ActivityTracker tracker;
    private static final String MESSAGE;

    // The log message is stored XOR-encoded and decoded once at class load.
    static {
        MESSAGE = decrypt("");
    }

    /**
     * XORs each character with one of five keys, chosen by index mod 5, so the keys repeat every
     * five characters; the result is interned so the canonical String instance is returned.
     */
    private static String decrypt(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    ActivityTrackerStartTask(ActivityTracker activityTracker, boolean applyImmediately) {
        super();
        this.tracker = activityTracker;
        this.applyImmediately = applyImmediately;
    }

    @Override // java.lang.Runnable
    public void run() {
        List items = this.tracker.experimentManager.getActiveExperiments();
        if (this.tracker.configManager.isValid(items)) {
            // getActiveExperiments is called again here rather than reusing items, so the clock
            // gets whatever list the manager returns at this moment.
            this.tracker.clock.update(this.tracker.experimentManager.getActiveExperiments());
            if (this.applyImmediately) {
                // The refresh is deferred to the executor, so it runs only after this task has
                // returned.
                this.tracker.executor.post(new ActivityTrackerFlushTask(this));
                return;
            }
            return;
        }
        Log.debug(ActivityTracker.TAG, MESSAGE);
    }
}
