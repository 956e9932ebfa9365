/*
 * Visitor that, while walking experiment data, writes into collections supplied by the caller. It
 * records snapshot pairs keyed by experiment id, the ids it touched, named variables with the id
 * of the experiment that owns each name, and config sets. visitVariant stores the pair for an
 * experiment, and visitStyleGroup records a group under the variant currently held by the variant
 * filter. Both filters must be installed through the static setters before any visit, because the
 * visit methods dereference them.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A visitor that records the bindings, named groups and config sets it encounters.
 */
class BindingTracker extends VisitorDefaults {

    // stored XOR-encoded with a repeating five-value key
    private static final String[] messages = decode("", "", "", "", "", "");

    /**
     * Name to Variable; a later visit under the same name overwrites the earlier one.
     */
    private final Map<String, Variable> namedBindings;
    /**
     * Name to the id of the experiment that last used the name.
     */
    private final Map<String, Long> namedBindingIds;
    private final List<ConfigSet> configSets;
    private final ApptimizeClient client;

    /**
     * Only read here, to find an earlier pair to merge with.
     */
    private final Map<Long, SnapshotPair> previousBindings;
    private final Map<Long, SnapshotPair> bindings;
    /**
     * Every stored id is added, whether or not its pair differs from the previous one.
     */
    private final Set<Long> changedIds;

    /**
     * Both filters stay null until the static setters run.
     */
    private VariantFilter variantFilter;
    private SelectionFilter selectionFilter;

    public BindingTracker(Map<Long, SnapshotPair> previousBindings, Map<Long, SnapshotPair> bindings, Set<Long> changedIds, Map<String, Variable> namedBindings, Map<String, Long> namedBindingIds, List<ConfigSet> configSets, ApptimizeClient client) {
        this.previousBindings = previousBindings;
        this.bindings = bindings;
        this.changedIds = changedIds;

        this.namedBindings = namedBindings;
        this.namedBindingIds = namedBindingIds;

        this.configSets = configSets;
        this.client = client;
    }

    private static String[] decode(String... encoded) {
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 38;
                        break;
                    case 1:
                        key = 39;
                        break;
                    case 2:
                        key = 112;
                        break;
                    case 3:
                        key = 90;
                        break;
                    default:
                        key = 68;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        return decoded;
    }

    private void storeBinding(Action experiment) {
        // check for a pre-existing binding state
        SnapshotPair existing = previousBindings.get(experiment.getId());

        SnapshotPair pair;
        if (existing == null) {
            pair = SnapshotPair.create(experiment);
        } else {
            // if we've got one, it is combined with the new state
            pair = SnapshotPair.createFrom(experiment, existing);
            // With alternateFlow set, the merged pair is replaced by a fresh one, so the earlier
            // state is dropped.
            if (BaseJsonPayload.alternateFlow) {
                pair = SnapshotPair.create(experiment);
            }
        }

        // put overwrites any pair stored earlier in this pass for the same id.
        bindings.put(experiment.getId(), pair);
        changedIds.add(experiment.getId());
    }

    @Override
    public boolean visitVariant(Action experiment) {
        if (this.selectionFilter.isEnabled()) {
            storeBinding(experiment);
        }
        return true;
    }

    /**
     * Example with alternateFlow false: a non-TestSpec Variable named a, visited twice. The second
     * visit finds a already named, logs the non-TestSpec info message and reports DUPLICATE_NAME.
     * It skips the id warning because alreadyNamed is true, then overwrites both maps.
     */
    private void recordBinding(Action experiment, PageEntry group) {
        boolean alternateFlow = BaseJsonPayload.alternateFlow;
        if (group instanceof Variable) {
            final Variable namedBinding = (Variable) group;
            final String name = namedBinding.getName();

            boolean alreadyNamed = this.namedBindings.containsKey(name);
            if (alreadyNamed) {
                if (namedBinding instanceof TestSpec) {
                    Log.info(BindingTracker.class.getSimpleName(), messages[3] + BuildFlags.displayKey(name));
                }
                if (!(namedBinding instanceof TestSpec) || alternateFlow) {
                    Log.info(BindingTracker.class.getSimpleName(), messages[5] + BuildFlags.displayKey(name));
                }
                this.client.getErrorReporter().report(DiagnosticType.DUPLICATE_NAME);
            }
            // The id warning fires for a name that is new to namedBindings but already in
            // namedBindingIds. With alternateFlow set, it fires whenever the id map has the name.
            if ((!alreadyNamed || alternateFlow) && this.namedBindingIds.containsKey(name)) {
                if (namedBinding instanceof TestSpec) {
                    Log.warn(BindingTracker.class.getSimpleName(), messages[1] + BuildFlags.displayKey(name) + messages[0]);
                }
                if (!(namedBinding instanceof TestSpec) || alternateFlow) {
                    Log.warn(BindingTracker.class.getSimpleName(), messages[2] + BuildFlags.displayKey(name) + messages[4]);
                }
            }
            this.namedBindings.put(name, namedBinding);

            // the latest experiment to use a name owns it
            this.namedBindingIds.put(name, experiment.getId());
            // Without alternateFlow a Variable is never also checked as a ConfigSetEntry; with it,
            // one group can take both branches.
            if (!alternateFlow) {
                return;
            }
        }

        if (group instanceof ConfigSetEntry) {
            final ConfigSetEntry configSetEntry = (ConfigSetEntry) group;
            // Appended on every visit, so the same config set seen twice is added twice.
            this.configSets.add(configSetEntry.getConfigSet());
        }
    }

    @Override
    public boolean visitStyleGroup(PageEntry group) {
        // Groups met outside a variant, or while selection is disabled, are not recorded, but
        // traversal still goes on through super.
        if (this.variantFilter.getVariant() != null) {
            if (this.selectionFilter.isEnabled()) {
                recordBinding(this.variantFilter.getVariant(), group);
            }
        }
        return super.visitStyleGroup(group);
    }

    /**
     * Returns the filter it was given, so the call can be used inline.
     */
    static VariantFilter setVariantFilter(BindingTracker tracker, VariantFilter filter) {
        tracker.variantFilter = filter;
        return filter;
    }

    static SelectionFilter setSelectionFilter(BindingTracker tracker, SelectionFilter filter) {
        tracker.selectionFilter = filter;
        return filter;
    }
}
