/*
 * Clears the checker's stack cache while holding the checker's lock.
 */
package com.apptimize;

/**
 * Drops the cached stack traces of a CallerChecker when the SDK settings change.
 */
class CallerCheckerListener extends BaseRunnable {
    final CallerChecker checker;

    CallerCheckerListener(CallerChecker checker) {
        this.checker = checker;
    }

    @Override
    public void run() {
        // Locks the checker itself, so the clear does not interleave with other code that holds
        // the same monitor while using the cache.
        synchronized (checker) {
            checker.stackCache.clear();
        }
    }
}
