/*
 * Visitor that collects styles into a list supplied by the caller. A style group adds its styles
 * through addStylesTo, and a single style adds its config set.
 */
package com.apptimize;

import java.util.List;

class StyleCollector extends VisitorDefaults {

    final ExperimentDefinition experimentDefinition;

    /**
     * The list belongs to the caller; this class only appends to it and never clears it.
     */
    final List styles;

    StyleCollector(final ExperimentDefinition experimentDefinition, final List styles) {
        this.experimentDefinition = experimentDefinition;
        this.styles = styles;
    }

    @Override
    public boolean visitStyleGroup(final PageEntry styleGroup) {
        styleGroup.addStylesTo(styles);
        return true;
    }

    @Override
    public boolean visitStyle(final Style style) {
        styles.add(style.getConfigSet());
        return true;
    }

}
