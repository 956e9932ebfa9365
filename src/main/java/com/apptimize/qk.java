package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class qk extends Settings2 {
    final AtomicReference val$returnValue;

    qk(AtomicReference returnValue) {
        this.val$returnValue = returnValue;
    }

    @Override
    public void run() {
        this.val$returnValue.set(Apptimize.q.getSettings());
    }
}
