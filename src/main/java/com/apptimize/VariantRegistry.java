/*
 * Static helpers that fold override entries into the maps built for a state, and collect variables
 * from an experiment's pages. An override entry forces a target variant. One helper stores a
 * results record for that variant under the variant's id. The other sets the forced variable and
 * records that variant as the key's owner.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Applies forced values and collects the instant-update variables of a state.
 */
final class VariantRegistry {

    private VariantRegistry() {
    }

    /** the results record of a forced variant */
    static SnapshotPair fromOverride(OverrideEntry entry) {
        return SnapshotPair.create(entry.target);
    }

    /** records the forced variant, keeping its results record if it had one */
    static void applyOverride(OverrideEntry entry, Map<Long, SnapshotPair> variantMap) {
        // Looked up by the same id that the put below replaces, so at most one record per variant
        // id survives.
        SnapshotPair existing = variantMap.get(entry.target.getId());
        variantMap.put(entry.target.getId(),
                existing == null ? SnapshotPair.create(entry.target) : SnapshotPair.createFrom(entry.target, existing));
    }

    /** sets the forced variable of the key, owned by the forced variant */
    static void applyOverride(OverrideEntry entry, Map<String, Variable> values, Map<String, Long> owners) {
        values.put(entry.key, entry.value);
        owners.put(entry.key, entry.target.getId());
    }

    /** the variables of the definition's instant-update and winner pages, by name; keys null for all */
    static Map<String, Variable> collectVariants(Experiment experiment, Set<String> keys) {
        Map<String, Variable> variables = new HashMap<String, Variable>();
        // Any other config type yields an empty map, never null.
        if (!(experiment.getConfig() instanceof ExperimentDefinition)) {
            return variables;
        }
        for (Page page : ((ExperimentDefinition) experiment.getConfig()).getPages()) {
            for (PageEntry entry : page.getEntries()) {
                // A later page's variable with the same name replaces an earlier one, so the last
                // one in page order wins. With keys {"a"}, only entries named a are kept.
                if (entry instanceof Variable && (keys == null || keys.contains(((Variable) entry).getName()))) {
                    variables.put(((Variable) entry).getName(), (Variable) entry);
                }
            }
        }
        return variables;
    }
}
