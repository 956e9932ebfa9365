/*
 * Turns a definition's elements into a map of named boolean flags for one evaluation context, and
 * keeps the latest map for readers. assign evaluates each element's conditions against the
 * context, and getAssignments returns whatever map assign stored last.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Evaluates the flag rules of a definition and keeps the resulting flags.
 */
public class AssignmentHelper {
    private Map<String, Boolean> assignments = Collections.emptyMap();

    /** a flag is true when all conditions of its rule match */
    public synchronized void assign(List<Element> elements, EvalContext context) {
        Map<String, Boolean> flags = new HashMap<String, Boolean>();
        for (Element element : elements) {
            // When two elements share a name, the later one in the list overwrites the earlier
            // flag.
            flags.put(element.getName(), Condition.filterNotMatching(element.getConditions(), context).isEmpty());
        }
        // The map is replaced whole rather than edited, so a map a reader already holds never
        // changes under it.
        this.assignments = Collections.unmodifiableMap(flags);
    }

    public synchronized Map<String, Boolean> getAssignments() {
        return this.assignments;
    }
}
