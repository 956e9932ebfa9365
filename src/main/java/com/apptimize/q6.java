package com.apptimize;

/**
 * Records the value a dynamic variable returned, on the SDK thread.
 */
final class q6 extends Settings2 {
    final ApptimizeVar<?> val$dynVar;
    final Object val$value;

    q6(ApptimizeVar<?> dynVar, Object value) {
        this.val$dynVar = dynVar;
        this.val$value = value;
    }

    @Override
    public void run() {
        Dispatcher.submit(new qs(this));
    }
}
