package com.apptimize;

public class OrCriteria extends Criteria {
    protected Visitor firstFilter;
    protected Visitor secondFilter;

    public OrCriteria(Visitor first, Visitor second) {
        this.firstFilter = first;
        this.secondFilter = second;
    }

    @Override
    public boolean matches(ChildProvider childProvider) {
        if (childProvider.accepts(firstFilter)) {
            return true;
        }
        if (childProvider.accepts(secondFilter)) {
            return true;
        }
        return false;
    }
}
