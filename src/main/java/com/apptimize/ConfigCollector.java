/*
 * Merges the metadata of each payload into the builder while the selection filter is enabled.
 */
package com.apptimize;

/**
 * Merges the remote config of each selected payload into the builder.
 */
class ConfigCollector extends VisitorDefaults {
    private final ConfigBuilder builder;
    /**
     * Must be set through setSelectionFilter before the walk, because visitAction reads it
     * unconditionally.
     */
    private SelectionFilter selectionFilter;

    ConfigCollector(ConfigBuilder builder) {
        this.builder = builder;
    }

    @Override
    public boolean visitAction(ConfigPayload payload) {
        if (this.selectionFilter.isEnabled() && payload.getMetadata() != null) {
            this.builder.merge(payload.getMetadata());
        }
        // Returns true so that the walk keeps going into the payload's children, even for payloads
        // that were not merged.
        return true;
    }

    /**
     * Returns the filter it stored, so the call can be used inline where the filter is built.
     */
    static SelectionFilter setSelectionFilter(ConfigCollector collector, SelectionFilter filter) {
        collector.selectionFilter = filter;
        return filter;
    }
}
