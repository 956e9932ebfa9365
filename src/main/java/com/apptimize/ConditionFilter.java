/*
 * Tracks, while a tree is walked, whether the targeting of the current node and of the nodes above
 * it holds.
 */
package com.apptimize;

import java.util.List;

/**
 * Follows whether the targeting on the way to the current node matches: a node with targeting passes when its
 * enclosing node passed and one of its override conditions, or all of its audience conditions, match.
 */
class ConditionFilter extends BaseJsonAdapter<EventSource, Boolean> {
    private final EvalContext context;

    ConditionFilter(EvalContext context) {
        super(EventSource.class, Boolean.TRUE);
        this.context = context;
    }

    EvalContext getContext() {
        return this.context;
    }

    boolean isPassed() {
        return current();
    }

    @Override
    protected Boolean identity(EventSource source) {
        // Once the current state is false, the conditions are not evaluated and the node fails
        // too.
        if (!current()) {
            return Boolean.FALSE;
        }
        List<Condition> overrides = source.getVariantConditions();
        // Any single matching override condition is enough, and it takes precedence over the
        // audience conditions.
        if (!Condition.filterMatching(overrides, this.context).isEmpty()) {
            return Boolean.TRUE;
        }
        List<Condition> audience = source.getAudienceConditions();
        // Without a matching override, the node passes only when no audience condition fails to
        // match.
        return Condition.filterNotMatching(audience, this.context).isEmpty();
    }
}
