/*
 * Visitor over page entries that fills three caller-owned collections: a variable map by name, an
 * owner map from variable name to page id, and a config-set list. The current page and the pass
 * state come from a PageIdentityAdapter and a ConditionFilter. Both must be set through the static
 * setters before visiting. Entries are collected only when there is a current page and the
 * condition filter has passed.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

/**
 * Collects the entries of the instant-update and winner pages whose targeting passes: variables by name (with the
 * page id as their owner), config sets into the list.
 */
class RefreshCollector extends VisitorDefaults {
    private final Map<String, Variable> variables;
    private final Map<String, Long> owners;
    private final List<ConfigSet> configSets;
    private final ApptimizeClient client;
    private PageIdentityAdapter refreshFilter;
    private ConditionFilter conditionFilter;

    RefreshCollector(Map<String, Variable> variables, Map<String, Long> owners, List<ConfigSet> configSets,
                     ApptimizeClient client) {
        this.variables = variables;
        this.owners = owners;
        this.configSets = configSets;
        this.client = client;
    }

    @Override
    public boolean visitStyleGroup(PageEntry styleGroup) {
        Page page = this.refreshFilter.current();
        // Skipped entries return true, just as collected ones do.
        if (page == null || !this.conditionFilter.isPassed()) {
            return true;
        }
        if (styleGroup instanceof Variable) {
            Variable variable = (Variable) styleGroup;
            if (this.variables.containsKey(variable.getName())) {
                // A duplicate name is reported, but the later variable still overwrites the
                // earlier one and its owner, so the last visited wins.
                this.client.getErrorReporter().report(DiagnosticType.DUPLICATE_NAME);
            }
            this.variables.put(variable.getName(), variable);
            // The owner is the instant-update id for an instant-update page, otherwise the winner
            // id.
            this.owners.put(variable.getName(), page.isInstantUpdate() ? page.getInstantUpdateId() : page.getWinnerId());
        }
        // Every passing entry, variable or not, adds its styles to the list.
        styleGroup.addStylesTo(this.configSets);
        return true;
    }

    /**
     * Returns the filter so the caller can set it and use it in one expression.
     */
    static PageIdentityAdapter setRefreshFilter(RefreshCollector collector, PageIdentityAdapter filter) {
        collector.refreshFilter = filter;
        return filter;
    }

    static ConditionFilter setConditionFilter(RefreshCollector collector, ConditionFilter filter) {
        collector.conditionFilter = filter;
        return filter;
    }
}
