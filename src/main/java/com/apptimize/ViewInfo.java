/*
 * Declares what a tracked view node supports. It resolves and writes its state, rebinds to another
 * provider and index, and pauses or rebuilds. It describes itself as JSON, walks its children,
 * passes refreshes on with a set of visited nodes, records property overrides and fires its start
 * and end actions.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tracked view: resolves its state, writes the values and describes itself to the editor.
 */
interface ViewInfo extends NodeInfo {
    void refresh();

    void rebind(NodeInfo provider, Integer index);

    void pause();

    void rebuild();

    JSONObject toJson() throws JSONException;

    void refreshChildren();

    void collectNodes(Set<NodeInfo> nodes);

    void propagate(boolean refresh, Set<NodeInfo> visited);

    void recordOverride(PropertyBinding binding, Method method);

    void fireStartActions();

    void fireEndActions();
}
