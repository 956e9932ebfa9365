/*
 * Decorates a Visitor so that registered stages see matching enter and leave events around every
 * node. For each node it dispatches an enter event and asks the wrapped visitor. It walks the
 * children only if the visitor returned true, and then dispatches a leave event. Every visit
 * returns true, so enclosing walks never stop early because of this holder.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks a definition tree: each node is passed to the stages, then to the wrapped visitor; when the visitor takes
 * it, its children are walked; then the stages are told that the node is left.
 */
class EventSourceHolder implements Visitor {
    final List<BaseJsonAdapter<?, ?>> adapters = new ArrayList<BaseJsonAdapter<?, ?>>();
    private final Visitor visitor;
    /**
     * Built once with this holder; every enter and leave event goes through it.
     */
    private final EventSourceBase dispatch = new AdapterDispatch(this, null);

    EventSourceHolder(Visitor visitor) {
        this.visitor = visitor;
    }

    EventSourceHolder addStage(BaseJsonAdapter<?, ?> stage) {
        this.adapters.add(stage);
        return this;
    }

    private void enter(VisitableNode node) {
        this.dispatch.dispatch(new EventPayloadHolder(node, true));
    }

    private boolean walk(VisitableNode node, boolean taken) {
        if (taken) {
            for (VisitableNode child : node.getChildren()) {
                // Children accept this holder, not the wrapped visitor, so their own enter and
                // leave events are dispatched as well.
                child.accept(this);
            }
        }
        // Sent even when the visitor rejected the node, so every enter is paired with a leave. For
        // example, a rejected filter still yields an enter and then a leave, with no children
        // between them.
        this.dispatch.dispatch(new EventPayloadHolder(node, false));
        // Always true: the visitor's answer only prunes this subtree and never stops the walk of
        // its siblings.
        return true;
    }

    @Override
    public boolean visitExperiment(ExperimentDefinition experiment) {
        enter(experiment);
        return walk(experiment, this.visitor.visitExperiment(experiment));
    }

    @Override
    public boolean visitPage(Page page) {
        enter(page);
        return walk(page, this.visitor.visitPage(page));
    }

    @Override
    public boolean visitFilter(Filter filter) {
        enter(filter);
        return walk(filter, this.visitor.visitFilter(filter));
    }

    @Override
    public boolean visitAction(ConfigPayload payload) {
        enter(payload);
        return walk(payload, this.visitor.visitAction(payload));
    }

    @Override
    public boolean visitVariant(Action variant) {
        enter(variant);
        return walk(variant, this.visitor.visitVariant(variant));
    }

    @Override
    public boolean visitStyleGroup(PageEntry styleGroup) {
        enter(styleGroup);
        return walk(styleGroup, this.visitor.visitStyleGroup(styleGroup));
    }

    @Override
    public boolean visitStyle(Style style) {
        enter(style);
        return walk(style, this.visitor.visitStyle(style));
    }

    @Override
    public boolean visitElement(Element element) {
        enter(element);
        return walk(element, this.visitor.visitElement(element));
    }
}
