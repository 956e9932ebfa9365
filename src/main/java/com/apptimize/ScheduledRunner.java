package com.apptimize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Attempts to schedule a single-shot task at a given time. It will not create
 * more than one such task at a time. If a new request comes in it will try to
 * arrange so that the single-shot task is not needlessly cancelled or
 * rescheduled.
 */
public class ScheduledRunner {
    final BaseRunnable callback;
    final Object lock = new Object();
    boolean scheduled;
    private boolean cancelled;
    private final ScheduledExecutorService executor;
    private ScheduledFuture<?> future;
    final Map<Integer, List<BaseRunnable>> pendingBatches = new HashMap<Integer, List<BaseRunnable>>();

    ScheduledRunner(final ScheduledExecutorService executor, final BaseRunnable callback) {
        this.executor = executor;
        this.callback = callback;
    }

    public void request() {
        requestDelay(0);
    }

    public void requestDelay(final long delayMS) {
        synchronized (lock) {
            if (cancelled) {
                return;
            }
            if (future != null) {
                final long currentDelayMS = future.getDelay(TimeUnit.MILLISECONDS);
                if (currentDelayMS <= delayMS) {
                    if (!scheduled)
                    // Drop the request because the current scheduled event
                    // should
                    // accomplish
                    // the same thing.
                    {
                        return;
                    }
                } else {
                    // The current future task is too far away, so cancel and
                    // reschedule
                    future.cancel(false);
                }
            }
            schedule(delayMS);
        }
    }

    public void requestDelayEarlier(final long delayMS) {
        synchronized (lock) {
            if (cancelled) {
                return;
            }
            if (future != null) {
                final long currentDelayMS = future.getDelay(TimeUnit.MILLISECONDS);
                if (currentDelayMS < delayMS)
                // the current future task would run before the requested
                // time, so cancel and reschedule it.
                {
                    future.cancel(false);
                    if (BuildFlags.mode == 0) {
                        schedule(delayMS);
                        return;
                    }
                }
                if (!scheduled) {
                    return;
                }
            }
            schedule(delayMS);
        }
    }

    public void cancel() {
        synchronized (lock) {
            cancelled = true;
            if (future != null) {
                future.cancel(false);
                future = null;
            }
        }
    }

    private void schedule(final long delayMillis) {
        scheduled = false;
        future = executor.schedule(new RunnableTask(this), delayMillis, TimeUnit.MILLISECONDS);
    }
}
