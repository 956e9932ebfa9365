/*
 * A visitor that, at each filter, logs the state of its three paired filters and adds the filter
 * to the list when selection is enabled. The ConditionFilter, ActiveKeyFilter and SelectionFilter
 * start null, so they must be set through the static setters before the walk.
 */
package com.apptimize;

import java.util.List;

/**
 * Logs the decision at each filter of a selection walk and, when given a list, keeps the selected filters.
 */
class FilterCollector extends VisitorDefaults {
    private final List<Filter> selected;
    private ConditionFilter conditionFilter;
    private ActiveKeyFilter activeKeyFilter;
    private SelectionFilter selectionFilter;

    FilterCollector(List<Filter> selected) {
        this.selected = selected;
    }

    @Override
    public boolean visitFilter(Filter filter) {
        Log.verbose(StateManager.logTag, "filter " + filter.getId() + " targeting=" + this.conditionFilter.isPassed()
                + " forced=" + this.activeKeyFilter.isActive() + " selected=" + this.selectionFilter.isEnabled());
        // A null list turns the collector into a pure logger.
        if (this.selected != null && this.selectionFilter.isEnabled()) {
            this.selected.add(filter);
        }
        // Always true, so the walk goes on into the filter's arms.
        return true;
    }

    static ConditionFilter setConditionFilter(FilterCollector collector, ConditionFilter filter) {
        collector.conditionFilter = filter;
        return filter;
    }

    static ActiveKeyFilter setActiveKeyFilter(FilterCollector collector, ActiveKeyFilter filter) {
        collector.activeKeyFilter = filter;
        return filter;
    }

    static SelectionFilter setSelectionFilter(FilterCollector collector, SelectionFilter filter) {
        collector.selectionFilter = filter;
        return filter;
    }
}
