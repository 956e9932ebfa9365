/*
 * Visitor that appends each visited variant to a list supplied by the caller. Every other visit
 * uses the VisitorDefaults behaviour.
 */
package com.apptimize;

import java.util.List;

class VariantCollector extends VisitorDefaults {

    final ExperimentDefinition experimentDefinition;

    final List variants;

    VariantCollector(final ExperimentDefinition experimentDefinition, final List variants) {
        this.experimentDefinition = experimentDefinition;
        this.variants = variants;
    }

    @Override
    public boolean visitVariant(final Action variant) {
        // The variant is added as is, so visiting the same variant twice adds it twice.
        variants.add(variant);
        return true;
    }

}
