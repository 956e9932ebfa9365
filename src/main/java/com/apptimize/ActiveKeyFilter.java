/*
 * identity gives each node its Boolean. An Action is true when its id is in keys. A PageEntry
 * takes current(), the value in effect where it is visited. Any other node is true when a forced
 * Action lies anywhere below it. keys is held as given, not copied.
 */
package com.apptimize;

import java.util.Set;

/**
 * Follows the forced (QA) variant ids: a variant is active when it is forced, its entries when it is, any other
 * node when a forced variant lies below it.
 */
class ActiveKeyFilter extends BaseJsonAdapter<VisitableNode, Boolean> {
    private final Set<Long> keys;

    ActiveKeyFilter(Set<Long> keys) {
        super(VisitableNode.class, Boolean.FALSE);
        this.keys = keys;
    }

    /** true when variants are forced */
    boolean hasKeys() {
        return !this.keys.isEmpty();
    }

    boolean isActive() {
        return current();
    }

    @Override
    protected Boolean identity(VisitableNode node) {
        if (node instanceof Action) {
            return this.keys.contains(((Action) node).getId());
        }
        if (node instanceof PageEntry) {
            return current();
        }
        return holdsActive(node);
    }

    /**
     * A depth-first search that stops at Actions: an Action child is checked by id, other children
     * are searched recursively, and a node with no children yields false.
     */
    private boolean holdsActive(VisitableNode node) {
        for (VisitableNode child : node.getChildren()) {
            if (child instanceof Action ? this.keys.contains(((Action) child).getId()) : holdsActive(child)) {
                return true;
            }
        }
        return false;
    }
}
