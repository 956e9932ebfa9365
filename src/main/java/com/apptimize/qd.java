package com.apptimize;

/**
 * Clears every forced variant.
 */
class qd extends Settings2 {
    final qm this$0;

    qd(qm owner) {
        this.this$0 = owner;
    }

    @Override
    public void run() {
        if (Apptimize.o != null && Apptimize.o.a(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.j, "clearAllForcedVariants")) {
            return;
        }
        Apptimize.forcedTestVariants.clear();
        if (Apptimize.t == null) {
            Log.warn(Apptimize.j, "clearAllForcedVariants before setup");
        } else {
            Apptimize.t.getStore().clearAllEnrollments();
        }
    }
}
