/*
 * Construction is inherited unchanged from ViewNode. Only buildChildren differs, asking
 * nodeFactory to accept and create each child node.
 */
package com.apptimize;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

/**
 * The node of an AdapterView: its item views are indexed by adapter position, not by child slot, so
 * that a change follows the item while the views are recycled.
 */
class AdapterViewNode extends ViewNode {
    private final Flags nodeFactory;

    AdapterViewNode(View view, NodeInfo provider, Integer index, Flags factory) {
        super(view, provider, index, factory);
        this.nodeFactory = factory;
    }

    @Override
    protected List<ViewInfo> buildChildren() {
        List<ViewInfo> childNodes = new ArrayList<ViewInfo>();
        View view = getViewRef().get();
        // A cleared reference (null) or a view that is not an AdapterView yields an empty list.
        if (!(view instanceof AdapterView)) {
            return childNodes;
        }
        AdapterView<?> adapterView = (AdapterView<?>) view;
        int first = adapterView.getFirstVisiblePosition();
        for (int i = 0; i < adapterView.getChildCount(); i++) {
            View child = adapterView.getChildAt(i);
            if (nodeFactory.accepts(child)) {
                // Child slot i shows adapter position first + i. For example, with first visible
                // position 40, the third child (i = 2) gets index 42.
                childNodes.add(nodeFactory.createNode(child, this, first + i));
            }
        }
        return childNodes;
    }
}
