package com.apptimize;

/**
 * Forces a code-block test to a named variant method: runTest runs it through ApptimizeEngine.runTestFromSpec.
 */
class qf extends Settings2 {
    final qu this$0;

    qf(qu owner) {
        this.this$0 = owner;
    }

    @Override
    public void run() {
        if (Apptimize.o != null && Apptimize.o.a(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.j, "forceTestVariant")) {
            return;
        }
        Apptimize.forcedTestVariants.put(this.this$0.val$experimentName, this.this$0.val$variationMethodName);
    }
}
