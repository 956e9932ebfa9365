/*
 * Walks a definition looking for the variant with the requested id. A match is handed back through
 * the AtomicReference the caller passed in, so the caller reads it once the walk is done.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Finds the variant with the given id; stops the walk there.
 */
class FirstVariantFinder extends VisitorDefaults {
    final ExperimentDefinition experimentDefinition;
    private final long id;
    private final AtomicReference<Action> result;

    FirstVariantFinder(ExperimentDefinition experimentDefinition, long id, AtomicReference<Action> result) {
        this.experimentDefinition = experimentDefinition;
        this.id = id;
        this.result = result;
    }

    @Override
    public boolean visitVariant(Action variant) {
        if (variant.getId() == this.id) {
            // When no variant matches, the reference is never set, so the caller sees whatever it
            // held before the walk.
            this.result.set(variant);
            // Returning false asks the walker to stop; true lets it go on to the next variant.
            return false;
        }
        return true;
    }
}
