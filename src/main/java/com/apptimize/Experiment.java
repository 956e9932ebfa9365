/*
 * Holds an experiment's key, name, optional variant, start and end times, parsed configuration,
 * segment ids, salt and an enabled flag in final fields. fromJson builds one from a JSON object,
 * using the client's clock for the times and ExperimentDefinition for the configuration, and sets
 * enabled to false. withTimeRange and withSegments return changed copies, and withTimeRange also
 * sets enabled to true. toJson writes every field except enabled, using key names from the decoded
 * STRINGS table.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An experiment with its variant, time range, parameters and segments.
 * Also has convenience functions for encoding/decoding to JSON.
 */
public class Experiment {

    private final String experimentKey;
    private final String experimentName;
    private final String variantName;
    private final long startTime;
    private final long endTime;
    private final StateSource config;
    /**
     * Stored as passed in by the constructor; only withSegments copies it into a new HashSet.
     */
    private final Set<Long> segments;
    private final String salt;
    /**
     * Boxed, so the constructor accepts null; fromJson passes false and withTimeRange passes true.
     */
    private final Boolean enabled;

    private static final String[] STRINGS = decode(new String[]{
            "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""
    });
    private static final String logTag = Experiment.class.getSimpleName();

    public Experiment(String key, String experimentName, String variantName, long startTime, long endTime, StateSource config, Set<Long> segments, String salt, Boolean enabled) {
        this.experimentKey = key;
        this.experimentName = experimentName;
        this.variantName = variantName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.config = config;
        this.segments = segments;
        this.salt = salt;
        this.enabled = enabled;
    }

    public static Experiment fromJson(JSONObject json, ApptimizeClient client) throws JSONException, ConfigParseException {
        String variantName = null;
        // variantName stays null when the key is absent or holds JSON null.
        if (json.has(STRINGS[13]) && !json.isNull(STRINGS[16])) {
            variantName = json.getString(STRINGS[18]);
        }
        // optLong gives 0 when the value is missing or not numeric, so 0 means no end time was
        // given.
        long endTime = json.optLong(STRINGS[9]);

        long startTime = json.optLong(STRINGS[8]);
        // When an end time is present, the start is the clock's current time and the parsed start
        // is ignored; otherwise the parsed start goes to adjustTime together with a second
        // optional value, which is 0 when absent.
        if(endTime != 0) {
            startTime = client.getClock().currentTime();
        } else {
            startTime = client.getClock().adjustTime(startTime, json.optLong(STRINGS[11]));
        }

        // The stored end time is the clock's reference time; key and name are required, and
        // getString throws JSONException if either is missing.
        return new Experiment(
                json.getString(STRINGS[15]), json.getString(STRINGS[10]), variantName,
                startTime, client.getClock().referenceTime(),
                ExperimentDefinition.parse(json.getJSONObject(STRINGS[12]), client)
                , parseSegments(json),
                json.optString(STRINGS[14], STRINGS[17]),
                false
        );
    }

    public Experiment withTimeRange(long startTime, long endTime) {
        return new Experiment(experimentKey, experimentName, variantName, startTime, endTime, config, segments, salt, true);
    }

    public Experiment withSegments(Set<Long> segments) {
        // Copies the set so later changes to the caller's set do not reach this experiment;
        // enabled is kept as is.
        return new Experiment(experimentKey, experimentName, variantName, startTime, endTime, config, new HashSet<>(segments), salt, enabled);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(STRINGS[2], experimentKey);
        json.put(STRINGS[1], experimentName);
        // JSONObject.NULL keeps the key present with an explicit null instead of leaving it out.
        json.put(STRINGS[7], variantName != null ? variantName : JSONObject.NULL);
        json.put(STRINGS[5], startTime);
        json.put(STRINGS[3], endTime);
        json.put(STRINGS[4], config.toJson());
        json.put(STRINGS[6], new JSONArray(segments));
        json.put(STRINGS[0], salt);
        return json;
    }

    public String getExperimentKey() {
        return experimentKey;
    }

    public String getExperimentName() {
        return experimentName;
    }

    public String getVariantName() {
        return variantName;
    }

    public long getStartTime() {
        return startTime;
    }

    public StateSource getConfig() {
        return config;
    }

    public Set<Long> getSegments() {
        // Returns the stored set itself, so changes made through it affect this experiment.
        return segments;
    }

    public String getSalt() {
        return salt;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    /**
     * A missing or malformed segments array, or any entry that is not numeric, logs a warning and
     * returns an empty set, dropping entries already parsed.
     */
    private static Set<Long> parseSegments(JSONObject json) {
        try {
            Set<Long> segments = new HashSet<>();
            JSONArray segmentsArray = json.getJSONArray(STRINGS[20]);
            for (int i = 0; i < segmentsArray.length(); i++) {
                segments.add(segmentsArray.getLong(i));
            }
            return segments;
        } catch (JSONException e) {
            Log.warn(logTag, STRINGS[19] + e.toString());
            return new HashSet<>();
        }
    }

    // Strings are stored XOR-masked with a repeating five-value key and unmasked at class load
    private static String[] decode(String[] masked) {
        // Each string is unmasked on its own, and the key position restarts at its first
        // character; the results are interned.
        String[] result = new String[masked.length];
        for (int n = 0; n < masked.length; n++) {
            char[] chars = masked[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ maskFor(i));
            }
            result[n] = new String(chars).intern();
        }
        return result;
    }

    /**
     * Returns the key value for a character position, cycling every five positions; for example,
     * index 7 uses the same value as index 2.
     */
    private static int maskFor(int index) {
        switch (index % 5) {
            case 0:
                return 88;
            case 1:
                return 2;
            case 2:
                return 47;
            case 3:
                return 110;
            default:
                return 26;
        }
    }
}
