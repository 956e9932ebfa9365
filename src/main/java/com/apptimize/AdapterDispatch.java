package com.apptimize;

import java.util.Iterator;

class AdapterDispatch
extends EventSourceBase {
    final EventSourceHolder this$0;

    private AdapterDispatch(EventSourceHolder holder) {
        this.this$0 = holder;
    }

    @Override
    public void dispatch(EventPayloadHolder payload) {
        int flag = BaseJsonAdapter.flag;
        Iterator iterator = this.this$0.adapters.iterator();
        do {
            if (!iterator.hasNext()) return;
            BaseJsonAdapter adapter = (BaseJsonAdapter)iterator.next();
            adapter.handle(payload);
        } while (flag == 0);
    }

    AdapterDispatch(EventSourceHolder holder, PrivateAccess access) {
        this(holder);
    }
}
