/*
 * An EventSourceHolder visitor that accepts every filter and style by returning true without
 * further work.
 */
package com.apptimize;

final class AcceptAllVisitor
extends EventSourceHolder {
    AcceptAllVisitor(Visitor visitor) {
        super(visitor);
    }

    @Override
    public boolean visitFilter(Filter filter) {
        return true;
    }

    @Override
    public boolean visitStyle(Style style) {
        return true;
    }
}
