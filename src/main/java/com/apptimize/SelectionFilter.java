/*
 * Computes, per visited node, the Boolean that BaseJsonAdapter keeps as its current value,
 * starting from TRUE. The three filters are injected through the static setters, each of which
 * returns the filter it set. activeKeyFilter is read on every identity call, so it has to be set
 * before the first node is visited.
 */
package com.apptimize;

/**
 * Follows whether the current node is selected for the user: with forced variants, when it is active; else when it
 * lies on the chosen arms and its targeting passes.
 */
class SelectionFilter extends BaseJsonAdapter<VisitableNode, Boolean> {
    private NestingFilter nestingFilter;
    private ConditionFilter conditionFilter;
    private ActiveKeyFilter activeKeyFilter;

    SelectionFilter() {
        super(VisitableNode.class, Boolean.TRUE);
    }

    boolean isEnabled() {
        return current();
    }

    @Override
    protected Boolean identity(VisitableNode node) {
        // When any active keys exist they alone decide, and nesting and conditions are not
        // consulted. Otherwise both must hold, and conditionFilter is not asked when nesting is
        // false.
        if (this.activeKeyFilter.hasKeys()) {
            return this.activeKeyFilter.isActive();
        }
        return this.nestingFilter.isSelected() && this.conditionFilter.isPassed();
    }

    static NestingFilter setNestingFilter(SelectionFilter filter, NestingFilter nestingFilter) {
        filter.nestingFilter = nestingFilter;
        return nestingFilter;
    }

    static ConditionFilter setConditionFilter(SelectionFilter filter, ConditionFilter conditionFilter) {
        filter.conditionFilter = conditionFilter;
        return conditionFilter;
    }

    static ActiveKeyFilter setActiveKeyFilter(SelectionFilter filter, ActiveKeyFilter activeKeyFilter) {
        filter.activeKeyFilter = activeKeyFilter;
        return activeKeyFilter;
    }
}
