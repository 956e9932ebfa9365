/*
 * Lets a Visitor dispatch on node type while a walker descends through getChildren.
 */
package com.apptimize;

import java.util.List;

/**
 * A node of an experiment definition tree.
 */
public interface VisitableNode {
    boolean accept(Visitor visitor);

    List<? extends VisitableNode> getChildren();
}
