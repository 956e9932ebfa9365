/*
 * Decorates a Visitor so that a depth-first walk stops as soon as the visitor rejects any node.
 * Each visit first asks the wrapped visitor, then walks the children with this wrapper. Any false
 * result propagates straight back up to the root.
 */
package com.apptimize;

/**
 * Walks a definition tree depth first until the wrapped visitor returns false.
 */
class FirstMatchWrapper implements Visitor {
    private final Visitor visitor;

    FirstMatchWrapper(Visitor visitor) {
        this.visitor = visitor;
    }

    private boolean walk(VisitableNode node, boolean goOn) {
        // A rejected node is not descended into, and its false result also ends the walk of all
        // later siblings and ancestors.
        if (!goOn) {
            return false;
        }
        for (VisitableNode child : node.getChildren()) {
            if (!child.accept(this)) {
                // Children after the first failing one are never visited. For example, with arms
                // A, B and C where B is rejected, C is skipped and the filter's visit returns
                // false.
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean visitExperiment(ExperimentDefinition experiment) {
        return walk(experiment, this.visitor.visitExperiment(experiment));
    }

    @Override
    public boolean visitPage(Page page) {
        return walk(page, this.visitor.visitPage(page));
    }

    @Override
    public boolean visitFilter(Filter filter) {
        return walk(filter, this.visitor.visitFilter(filter));
    }

    @Override
    public boolean visitAction(ConfigPayload payload) {
        return walk(payload, this.visitor.visitAction(payload));
    }

    @Override
    public boolean visitVariant(Action variant) {
        return walk(variant, this.visitor.visitVariant(variant));
    }

    @Override
    public boolean visitStyleGroup(PageEntry styleGroup) {
        return walk(styleGroup, this.visitor.visitStyleGroup(styleGroup));
    }

    @Override
    public boolean visitStyle(Style style) {
        return walk(style, this.visitor.visitStyle(style));
    }

    @Override
    public boolean visitElement(Element element) {
        return walk(element, this.visitor.visitElement(element));
    }
}
