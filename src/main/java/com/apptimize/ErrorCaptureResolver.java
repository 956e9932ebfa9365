/*
 * Captures a runtime exception for a named test by running a task that reads the test, its name
 * and the options from this resolver.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class ErrorCaptureResolver extends Settings<RuntimeException> {

    final ApptimizeTest test;
    final String testName;
    final ApptimizeOptions options;

    ErrorCaptureResolver(ApptimizeTest test, String testName, ApptimizeOptions options) {
        super();
        this.test = test;
        this.testName = testName;
        this.options = options;
    }

    @Override
    public RuntimeException resolve() {
        // The holder starts empty, so resolve returns null unless the task has stored an exception
        // by the time execute returns.
        final AtomicReference<RuntimeException> holder = new AtomicReference<RuntimeException>();
        Dispatcher.execute(new ErrorCaptureTask(this, holder));
        return holder.get();
    }
}
