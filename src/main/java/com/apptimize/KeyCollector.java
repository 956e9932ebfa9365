/*
 * Visitor that gathers, into one set, the keys referenced by the condition lists of experiments,
 * actions, styles and elements. Every visit returns true, so the walk always continues. collect
 * uses both filters, so they must be set through the static setters before the walk. The
 * active-key filter can switch collection off, and the condition filter supplies the context for
 * referencedKeys. getKeys returns the live set, not a copy.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Collects the remote group URLs that the conditions of a definition refer to (with forced variants, only on the
 * way to them), so that their memberships can be fetched.
 */
class KeyCollector extends VisitorDefaults {
    /**
     * A HashSet, so a key referenced by several conditions is kept once.
     */
    private final Set<String> keys = new HashSet<String>();
    private ActiveKeyFilter activeKeyFilter;
    private ConditionFilter conditionFilter;

    KeyCollector() {
    }

    private void collect(List<Condition> conditions) {
        // Collection is skipped only when the filter has keys and is not active; a filter with no
        // keys never blocks it.
        if (this.activeKeyFilter.hasKeys() && !this.activeKeyFilter.isActive()) {
            return;
        }
        for (Condition condition : conditions) {
            // A condition that throws is logged and skipped, so the remaining conditions are still
            // collected.
            try {
                this.keys.addAll(condition.referencedKeys(this.conditionFilter.getContext()));
            } catch (Exception e) {
                Log.warn(StateManager.logTag, "condition keys", e);
            }
        }
    }

    @Override
    public boolean visitExperiment(ExperimentDefinition experiment) {
        collect(experiment.getAudienceConditions());
        collect(experiment.getVariantConditions());
        return true;
    }

    @Override
    public boolean visitAction(ConfigPayload payload) {
        collect(payload.getAudienceConditions());
        collect(payload.getVariantConditions());
        return true;
    }

    @Override
    public boolean visitStyle(Style style) {
        collect(style.getAnyConditions());
        collect(style.getAllConditions());
        return true;
    }

    @Override
    public boolean visitElement(Element element) {
        collect(element.getConditions());
        return true;
    }

    /**
     * Returns the filter it set, so the call can be used inline.
     */
    static ActiveKeyFilter setActiveKeyFilter(KeyCollector collector, ActiveKeyFilter filter) {
        collector.activeKeyFilter = filter;
        return filter;
    }

    static ConditionFilter setConditionFilter(KeyCollector collector, ConditionFilter filter) {
        collector.conditionFilter = filter;
        return filter;
    }

    static Set<String> getKeys(KeyCollector collector) {
        return collector.keys;
    }
}
