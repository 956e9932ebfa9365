/*
 * An immutable pair of a test id and a condition list. The constructor copies and wraps the list,
 * so getConditions returns a read-only snapshot.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The targeting of one payload of a definition, as shown to the live editor: the test it leads to (null when it
 * holds no variant) and the conditions that decide it.
 */
public class Alert {
    private final Long experimentId;
    private final List<Condition> conditions;

    Alert(Long experimentId, List<Condition> conditions) {
        this.experimentId = experimentId;
        this.conditions = Collections.unmodifiableList(new ArrayList<Condition>(conditions));
    }

    public Long getExperimentId() {
        return experimentId;
    }

    public List<Condition> getConditions() {
        return conditions;
    }
}
