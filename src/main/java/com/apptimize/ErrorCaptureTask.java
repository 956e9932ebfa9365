/*
 * Runs a resolver's test on whichever thread executes the task, and stores the returned exception
 * (possibly null) in the shared holder for the caller to read afterwards.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs a code-block test (its allocated or forced variant, else baseline) and keeps the unchecked exception
 * its code threw.
 */
class ErrorCaptureTask extends BaseRunnable {
    final ErrorCaptureResolver resolver;
    final AtomicReference<RuntimeException> holder;

    ErrorCaptureTask(ErrorCaptureResolver resolver, AtomicReference<RuntimeException> holder) {
        this.resolver = resolver;
        this.holder = holder;
    }

    @Override
    public void run() {
        ApptimizeEngine engine = Apptimize.engine;
        if (engine == null) {
            Log.warn(Apptimize.TAG, "runTest before setup: " + resolver.testName);
            holder.set(ApptimizeEngine.runTest(resolver.test, null, resolver.testName, null));
            return;
        }
        // A forced variant name recorded for this test takes precedence over the engine choosing
        // the variant itself.
        String variantMethodName = Apptimize.forcedTestVariants.get(resolver.testName);
        if (variantMethodName != null) {
            holder.set(engine.runTestFromSpec(resolver.test, resolver.testName, variantMethodName));
        } else {
            // With no forced variant, the engine resolves the test by its name.
            holder.set(engine.runNamedTest(resolver.testName, resolver.test));
        }
    }
}
