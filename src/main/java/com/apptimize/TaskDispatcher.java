package com.apptimize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs tasks one after another on a background thread; a task that throws is logged under its tag.
 */
final class TaskDispatcher {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, TaskDispatcher.class.getSimpleName());
            thread.setDaemon(true);
            return thread;
        }
    });

    private TaskDispatcher() {
    }

    static void dispatch(final String tag, final Runnable task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    Log.error(tag, "Task failed", e);
                }
            }
        });
    }
}
