/*
 * Tracks one value per node along a depth-first walk, driven by enter and leave events from
 * handle. Two parallel stacks hold the values and nodes entered; enter and leave events must be
 * balanced. Example: entering A (an N) pushes identity(A); entering its child B (not an N) pushes
 * identity(A) again; leaving B and then A brings current() back to initial.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * A value that follows a walk: entering a node of type N gives it the value identity(node), entering any other
 * node keeps the enclosing value, leaving a node restores the value it had before.
 */
abstract class BaseJsonAdapter<N, R> {
    static int guard;
    static int flag;

    private final Class<N> type;
    private final R initial;
    private final List<R> values = new ArrayList<R>();
    private final List<VisitableNode> nodes = new ArrayList<VisitableNode>();

    BaseJsonAdapter(Class<N> type, R initial) {
        this.type = type;
        this.initial = initial;
    }

    /** the value at the current position of the walk */
    R current() {
        // Before any node is entered, or after every node has been left, the value is the initial
        // one.
        return this.values.isEmpty() ? this.initial : this.values.get(this.values.size() - 1);
    }

    /** the node enclosing the one being entered, null at the root */
    VisitableNode parent() {
        return this.nodes.isEmpty() ? null : this.nodes.get(this.nodes.size() - 1);
    }

    /** enters a node */
    R apply(VisitableNode node) {
        // identity runs before this node is pushed, so a subclass calling parent() inside identity
        // gets the enclosing node, not this one.
        R value = this.type.isInstance(node) ? identity(this.type.cast(node)) : current();
        this.values.add(value);
        this.nodes.add(node);
        return value;
    }

    /** leaves the node entered last */
    void restore() {
        // Precondition: a matching apply came first; leaving with nothing entered throws
        // IndexOutOfBoundsException.
        this.values.remove(this.values.size() - 1);
        this.nodes.remove(this.nodes.size() - 1);
    }

    void handle(EventPayloadHolder payload) {
        if (payload.isEntering()) {
            apply(payload.getNode());
        } else {
            restore();
        }
    }

    protected abstract R identity(N node);
}
