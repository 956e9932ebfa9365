/*
 * Builds a thread pool whose core and maximum sizes are both one above the processor count, with
 * an unbounded queue.
 */
package com.apptimize;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/* package */
final class ThreadPoolFactory extends Settings<ThreadPoolExecutor> {

    @Override
    public ThreadPoolExecutor resolve() {
        int cpus = Runtime.getRuntime().availableProcessors();
        ThreadPoolExecutor executor = new ThreadPoolExecutor(cpus + 1, cpus + 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Core threads also time out after 60 idle seconds, so an idle pool drops to zero threads;
        // e.g. 4 processors give at most 5 threads.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
