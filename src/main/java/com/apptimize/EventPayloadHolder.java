/*
 * An immutable value. EventSourceHolder creates one with true before the visitor sees a node, and
 * one with false after the node's children.
 */
package com.apptimize;

/**
 * A walk event: the node, and whether the walk enters or leaves it.
 */
final class EventPayloadHolder {
    private final VisitableNode node;
    private final boolean entering;

    EventPayloadHolder(VisitableNode node, boolean entering) {
        this.node = node;
        this.entering = entering;
    }

    VisitableNode getNode() {
        return node;
    }

    boolean isEntering() {
        return entering;
    }
}
