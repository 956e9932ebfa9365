/*
 * Reads a stored JSON state through a storage session and rebuilds a StateSnapshot from it. load
 * calls loadSnapshot to read and parse the text, then parseExperiment. parseExperiment builds the
 * Experiment, gets the active keys from parseTags, collects variants with them and fills the
 * override maps through parseOverrides. Any parse failure is logged and becomes a null snapshot
 * rather than an exception.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigLoader {
  private static final String TAG = ConfigLoader.class.getSimpleName();
  private static final String[] STRINGS = {
      decode(""), decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode("")
  };

  // Each stored string is XOR-masked with a repeating five-value key.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 69;
          break;
        case 1:
          key = 105;
          break;
        case 2:
          key = 69;
          break;
        case 3:
          key = 105;
          break;
        default:
          key = 6;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  /**
   * The session is always ended, even when read throws, and commit runs only after a successful
   * read. Returns null when nothing is stored or when the text is not valid JSON, logging only the
   * latter.
   */
  static JSONObject loadSnapshot(EditableStorage stateStore) {
    JSONObject result = null;
    StorageSession state = stateStore.openSession();
    String json = null;
    try {
      json = state.read(STRINGS[8]);
      state.commit();
    } finally {
      state.end();
    }

    try {
      if (json == null) {
        return null;
      }
      result = new JSONObject(json);
    } catch (JSONException e) {
      Log.error(TAG, STRINGS[9]);
    }
    return result;
  }

  /**
   * Returns the optional sub-object, or null when the state or the section is missing; nothing
   * here throws.
   */
  public static JSONObject extractSection(JSONObject configState) {
    JSONObject configSection = null;
    if (configState != null) {
      configSection = configState.optJSONObject(STRINGS[12]);
      if (configSection != null) {
        Log.verbose(TAG, STRINGS[11]);
      }
    }

    return configSection;
  }

  public static StateSnapshot load(
      EditableStorage stateStore,
      ApptimizeClient client
  ) {
    JSONObject configState = loadSnapshot(stateStore);
    StateSnapshot snapshot = null;
    if (configState == null) {
      Log.verbose(TAG, STRINGS[2]);
      return snapshot;
    }

    Log.verbose(TAG, STRINGS[1]);
    // Every Exception from parsing is caught, including ConfigParseException and runtime errors,
    // so callers see only a snapshot or null.
    try {
      snapshot = parseExperiment(configState, client);
    } catch (Exception e) {
      Log.error(TAG, STRINGS[0]);
    }
    return snapshot;
  }

  /**
   * Returns null unless the experiment's config is an ExperimentDefinition. The keys from
   * parseTags are computed first because collectVariants takes them. lookup and overrides start
   * empty and are filled by parseOverrides, while installFailures is handed over empty.
   */
  private static StateSnapshot parseExperiment(JSONObject configState, ApptimizeClient client) throws JSONException, ConfigParseException {
    Experiment experiment = Experiment.fromJson(configState.getJSONObject(STRINGS[10]), client);
    StateSource config = experiment.getConfig();

    if (!(config instanceof ExperimentDefinition)) {
      return null;
    }
    Map<String, Variable> lookup = new HashMap<>();
    Map<Long, String> reverseLookup = new HashMap<>();
    Map<String, Long> overrides = new HashMap<>();
    Set<Long> overridesApplied = new HashSet<>();
    Set<String> activeOverrideKeys = parseTags(configState, experiment);
    List<ConfigSet> installFailures = new ArrayList<>();

    Map<String, Variable> activeVariantIds = VariantRegistry.collectVariants(experiment, activeOverrideKeys);
    parseOverrides(configState, lookup, overrides, overridesApplied);
    return new StateSnapshot(
        experiment,
        lookup,
        activeVariantIds,
        overrides,
        overridesApplied,
        activeOverrideKeys,
        installFailures);
  }

  private static void parseOverrides(
      JSONObject configState,
      Map<String, Variable> lookup,
      Map<String, Long> overrides,
      Set<Long> overridesApplied
  ) throws JSONException {
    boolean toggle = JsonEvent.toggle;

    // A missing overrides section leaves the maps untouched.
    JSONObject allOverridesJson = configState.optJSONObject(STRINGS[7]);
    if (allOverridesJson == null) return;

    Iterator<String> iterator = allOverridesJson.keys();

    while(iterator.hasNext()) {
      String key = iterator.next();
      OverrideEntry entry = OverrideEntry.fromJson(allOverridesJson.getJSONObject(key));

      // An entry whose own key differs from its map key aborts the whole parse, which load turns
      // into a null snapshot.
      if (!key.equals(entry.key)) {
        throw new JSONException(STRINGS[6]);
      }

      overridesApplied.add(entry.target.getId());
      VariantRegistry.applyOverride(entry, lookup, overrides);
      // When JsonEvent.toggle was set at entry, the loop stops after the first entry.
      if (toggle) break;
    }
  }

  private static Set<String> parseTags(JSONObject configState, Experiment experiment) throws JSONException, ConfigParseException {
    boolean toggle = JsonEvent.toggle;

    Set<String> activeOverrideKeys = new HashSet<>();
    // Without the tags key, every variant key collected with no filter becomes active; none do
    // when the config is not an ExperimentDefinition.
    if (!configState.has(STRINGS[3])) {
      StateSource config = experiment.getConfig();
      if (config instanceof ExperimentDefinition) {
        activeOverrideKeys.addAll(VariantRegistry.collectVariants(experiment, null).keySet());

      }
      return activeOverrideKeys;
    }

    JSONArray overrideKeys = configState.getJSONArray(STRINGS[5]);
    for (int i = 0; i < overrideKeys.length(); i++) {
      String key = overrideKeys.getString(i);
      // An empty or null key rejects the whole list with ConfigParseException, while duplicate
      // keys simply collapse in the set.
      if (key == null || "".equals(key)) {
        throw new ConfigParseException(STRINGS[4]);
      }
      activeOverrideKeys.add(key);
      if (toggle) break;
    }
    return activeOverrideKeys;
  }
}
