/*
 * JSON adapter over Action whose identity returns the action unchanged. getVariant exposes the
 * adapter's current action.
 */
package com.apptimize;

/**
 * Follows the variant the walk is in.
 */
class VariantFilter extends BaseJsonAdapter<Action, Action> {

    VariantFilter() {
        super(Action.class, null);
    }

    /** the enclosing variant, null outside any */
    Action getVariant() {
        return current();
    }

    @Override
    protected Action identity(Action variant) {
        return variant;
    }
}
