package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class StringVariable extends BuildConfig<String> {
    @Override
    public String getValue() {
        AtomicReference<String> result = new AtomicReference<String>(null);
        AptInternal.runSync(new StringReadTask(this, result));
        return result.get();
    }
}
