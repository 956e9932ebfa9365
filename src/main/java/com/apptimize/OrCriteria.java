/*
 * Criteria that matches a node when the node accepts either of two visitors.
 */
package com.apptimize;

public class OrCriteria extends Criteria {
    protected Visitor firstFilter;
    protected Visitor secondFilter;

    public OrCriteria(Visitor first, Visitor second) {
        this.firstFilter = first;
        this.secondFilter = second;
    }

    @Override
    public boolean matches(VisitableNode childProvider) {
        // Short-circuits: the second visitor is tried only when the first gives false.
        if (childProvider.accept(firstFilter)) {
            return true;
        }
        if (childProvider.accept(secondFilter)) {
            return true;
        }
        return false;
    }
}
