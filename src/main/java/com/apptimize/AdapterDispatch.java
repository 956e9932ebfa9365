/*
 * An event source that forwards a dispatched payload to the adapters held by its
 * EventSourceHolder, in that collection's iteration order.
 */
package com.apptimize;

import java.util.Iterator;

class AdapterDispatch
extends EventSourceBase {
    final EventSourceHolder eventSourceHolder;

    private AdapterDispatch(EventSourceHolder holder) {
        this.eventSourceHolder = holder;
    }

    @Override
    public void dispatch(EventPayloadHolder payload) {
        int flag = BaseJsonAdapter.flag;
        Iterator iterator = this.eventSourceHolder.adapters.iterator();
        do {
            // This returns as soon as the adapter iterator is exhausted, so an empty adapter
            // collection returns at once.
            if (!iterator.hasNext()) return;
            BaseJsonAdapter adapter = (BaseJsonAdapter)iterator.next();
            adapter.handle(payload);
        } while (flag == 0);
    }

    /**
     * The access argument is never read; this constructor only delegates to the private one.
     */
    AdapterDispatch(EventSourceHolder holder, PrivateAccess access) {
        this(holder);
    }
}
