/*
 * A child node queries its parent through this interface; callers may change the returned path
 * list because each call builds a new one.
 */
package com.apptimize;

import java.util.List;

/**
 * What a view node gets from the node above it: the state to resolve its own state from, and the
 * path down to it.
 */
interface NodeInfo {
    ViewState getState();

    /**
     * A fresh list of the path steps from the outermost one down to this node.
     */
    List<TargetId> getTrackingPaths();
}
