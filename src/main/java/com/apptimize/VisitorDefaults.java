/*
 * Base Visitor whose every visit method does nothing and returns true. Subclasses such as
 * StyleCollector and VariantCollector override only the node types they handle.
 */
package com.apptimize;

public class VisitorDefaults implements Visitor {

    /**
     * No method here reads its argument, so null arguments are accepted.
     */
    @Override
    public boolean visitExperiment(final ExperimentDefinition experiment) {
        return true;
    }

    @Override
    public boolean visitPage(final Page page) {
        return true;
    }

    @Override
    public boolean visitFilter(final Filter filter) {
        return true;
    }

    @Override
    public boolean visitAction(final ConfigPayload payload) {
        return true;
    }

    @Override
    public boolean visitVariant(final Action variant) {
        return true;
    }

    @Override
    public boolean visitStyleGroup(final PageEntry styleGroup) {
        return true;
    }

    @Override
    public boolean visitStyle(final Style style) {
        return true;
    }

    @Override
    public boolean visitElement(final Element element) {
        return true;
    }

}
