/*
 * Provides the abstract test that a definition tree node either passes or fails.
 */
package com.apptimize;

/**
 * A test on a definition tree node.
 */
public abstract class Criteria {
    public abstract boolean matches(VisitableNode node);
}
