/*
 * A visitor that appends one Alert to the shared alerts list it was given for each ConfigPayload
 * it reaches.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects an Alert for each payload of a definition.
 */
class AlertCollector extends VisitorDefaults {
    final ExperimentDefinition experimentDefinition;
    final List<Alert> alerts;

    AlertCollector(ExperimentDefinition experimentDefinition, List<Alert> alerts) {
        this.experimentDefinition = experimentDefinition;
        this.alerts = alerts;
    }

    @Override
    public boolean visitAction(ConfigPayload payload) {
        // Only the first action's id is used as the test, and a payload with no actions gives
        // null.
        Long experimentId = payload.getActions().isEmpty() ? null : payload.getActions().get(0).getId();
        // Audience conditions come first, then variant conditions, and the Alert keeps that order.
        List<Condition> conditions = new ArrayList<Condition>(payload.getAudienceConditions());
        conditions.addAll(payload.getVariantConditions());
        this.alerts.add(new Alert(experimentId, conditions));
        return true;
    }
}
