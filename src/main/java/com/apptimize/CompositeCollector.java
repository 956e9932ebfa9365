/*
 * Fans each tree visit out to two visitors, so that two collectors can be filled in a single walk.
 */
package com.apptimize;

/**
 * Passes each node to two visitors; the node's children are wanted when either wants them.
 */
class CompositeCollector implements Visitor {
    /**
     * Both visitors are called for every node, first before second.
     */
    private final Visitor first;
    private final Visitor second;

    CompositeCollector(Visitor first, Visitor second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean visitExperiment(ExperimentDefinition experiment) {
        // The non-short-circuit | makes sure the second visitor still sees the node when the first
        // already returned true; with || it would be skipped. The same holds for every method
        // below.
        return this.first.visitExperiment(experiment) | this.second.visitExperiment(experiment);
    }

    @Override
    public boolean visitPage(Page page) {
        return this.first.visitPage(page) | this.second.visitPage(page);
    }

    @Override
    public boolean visitFilter(Filter filter) {
        return this.first.visitFilter(filter) | this.second.visitFilter(filter);
    }

    @Override
    public boolean visitAction(ConfigPayload payload) {
        return this.first.visitAction(payload) | this.second.visitAction(payload);
    }

    @Override
    public boolean visitVariant(Action variant) {
        return this.first.visitVariant(variant) | this.second.visitVariant(variant);
    }

    @Override
    public boolean visitStyleGroup(PageEntry styleGroup) {
        return this.first.visitStyleGroup(styleGroup) | this.second.visitStyleGroup(styleGroup);
    }

    @Override
    public boolean visitStyle(Style style) {
        return this.first.visitStyle(style) | this.second.visitStyle(style);
    }

    @Override
    public boolean visitElement(Element element) {
        return this.first.visitElement(element) | this.second.visitElement(element);
    }
}
