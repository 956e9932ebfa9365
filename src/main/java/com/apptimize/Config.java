/*
 * Holds one configuration as unmodifiable values: four optional intervals, four key lists, a
 * string attribute map, a list of required tracking-type keys, and a hash of the four key lists
 * taken at construction. fromJson builds an instance from a JSON object, turning absent or zero
 * intervals and absent lists into null, and toJson writes back only the fields that are non-null.
 * DEFAULT and EMPTY are shared presets created while the class initializes. getTrackingTypes maps
 * the required keys through a fixed table to the TrackingType values to collect. JSON keys, table
 * keys and message text are stored encoded and run through decode once, when the class loads.
 */
package com.apptimize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Config implements Serializable {
    /**
     * Used as the log tag for the warning that getTrackingTypes emits on an unknown key.
     */
    private static final String className = Config.class.getSimpleName();

    /**
     * These single-entry defaults are shared by DEFAULT and EMPTY, so both presets start from the
     * same key lists and attributes; the constructor still copies them.
     */
    static final List<String> defaultEnabledKeys = Collections.unmodifiableList(Collections.singletonList(decode(toMaskedChars(""))));
    static final List<String> defaultDisabledKeys = Collections.unmodifiableList(Collections.singletonList(decode(toMaskedChars(""))));
    static final List<String> defaultFeatureKeys = Collections.unmodifiableList(Collections.singletonList(decode(toMaskedChars(""))));
    static final List<String> defaultCustomKeys = Collections.unmodifiableList(Collections.singletonList(decode(toMaskedChars(""))));
    static final Map<String, String> defaultAttributes = Collections.unmodifiableMap(Collections.singletonMap(decode(toMaskedChars("")), decode(toMaskedChars(""))));

    /**
     * Static fields initialize in textual order, so DEFAULT and EMPTY are built before
     * lookupStrings is assigned; the constructor must not read lookupStrings. DEFAULT sets all
     * four intervals and an empty requiredTypes list, which makes getTrackingTypes return only
     * CUSTOM.
     */
    public final static Config DEFAULT = new Config(
            600000L,
            86400000L,
            120000L,
            7200000L,
            Config.defaultEnabledKeys,
            Config.defaultDisabledKeys,
            Config.defaultFeatureKeys,
            Config.defaultCustomKeys,
            Config.defaultAttributes,
            new ArrayList<String>()
    );

    /**
     * EMPTY leaves the intervals and requiredTypes null, so its interval getters return null and
     * getTrackingTypes treats every mapped type as required.
     */
    public final static Config EMPTY = new Config(
            null, null, null, null,
            Config.defaultEnabledKeys,
            Config.defaultDisabledKeys,
            Config.defaultFeatureKeys,
            Config.defaultCustomKeys,
            Config.defaultAttributes,
            null
    );

    /**
     * Maps a required-type key to the TrackingType values it turns on; one key can map to several
     * values, up to three here.
     */
    private static final Map<String, TrackingType[]> featureKindsByKey;
    static {
        featureKindsByKey = new HashMap<String, TrackingType[]>();

        // The same local is reused for each entry; if two keys decoded to the same string, the
        // later put would replace the earlier entry.
        String key = decode(toMaskedChars(""));
        featureKindsByKey.put(key, new TrackingType[]{TrackingType.NON_METRIC});

        key = decode(toMaskedChars(""));
        featureKindsByKey.put(key, new TrackingType[]{TrackingType.INTERNAL});

        key = decode(toMaskedChars(""));
        featureKindsByKey.put(key, new TrackingType[]{TrackingType.AUXILIARY});

        key = decode(toMaskedChars(""));
        featureKindsByKey.put(key, new TrackingType[]{TrackingType.VIEW, TrackingType.INTERACTION});

        key = decode(toMaskedChars(""));
        featureKindsByKey.put(key, new TrackingType[]{TrackingType.OPTIONAL});

        key = decode(toMaskedChars(""));
        featureKindsByKey.put(key, new TrackingType[]{TrackingType.EXTENDED});

        key = decode(toMaskedChars(""));
        featureKindsByKey.put(key, new TrackingType[]{TrackingType.GROUPED_FIRST, TrackingType.GROUPED_SECOND, TrackingType.GROUPED_THIRD});
    }

    final Long mSessionTimeout;
    final Long refreshInterval;
    final Long eventFlushInterval;
    final Long maxCacheAge;
    final List<String> enabledKeys;
    final List<String> disabledKeys;
    final List<String> featureKeys;
    final List<String> customKeys;
    final Map<String, String> attributes;
    /**
     * Derived only from the four key lists, so intervals, attributes and requiredTypes never
     * change it.
     */
    final private String configHash;
    /**
     * Null means every mapped type is required, while an empty list means none beyond CUSTOM.
     */
    final List<String> requiredTypes;

    Config(
            Long sessionTimeout,
            Long refreshInterval,
            Long eventFlushInterval,
            Long maxCacheAge,
            List<String> enabledKeys,
            List<String> disabledKeys,
            List<String> featureKeys,
            List<String> customKeys,
            Map<String, String> attributes,
            List<String> requiredTypes
    ) {
        this.mSessionTimeout = sessionTimeout;
        this.refreshInterval = refreshInterval;
        this.eventFlushInterval = eventFlushInterval;
        this.maxCacheAge = maxCacheAge;
        this.enabledKeys = copyList(enabledKeys);
        this.disabledKeys = copyList(disabledKeys);
        this.featureKeys = copyList(featureKeys);
        this.customKeys = copyList(customKeys);
        this.attributes = copyMap(attributes);
        // Hashes the caller's lists, whose contents match the copies stored above at this point.
        this.configHash = PayloadCodec.hashStrings(enabledKeys, disabledKeys, featureKeys, customKeys);
        this.requiredTypes = copyList(requiredTypes);
    }

    private static List<String> copyList(List<String> values) {
        if (values == null) {
            return null;
        } else {
            // Unmodifiable copy, detached from the caller's list
            return Collections.unmodifiableList(new ArrayList<>(values));
        }
    }
    private static Map<String, String> copyMap(Map<String, String> values) {
        if (values == null) {
            return null;
        } else {
            // Unmodifiable copy, detached from the caller's map
            return Collections.unmodifiableMap(new HashMap<>(values));
        }
    }

    /**
     * Builds a config from its JSON form.
     *
     * @param json The config data.
     * @return The parsed config; missing or zero intervals and missing lists are null.
     */
    public static Config fromJson(JSONObject json) throws JSONException, ConfigParseException {
        // optLong gives 0 when the key is absent or its value can't be read as a number, so absent
        // and explicit 0 both end as null; for example, a missing timeout key becomes null while
        // 600000 stays 600000.
        Long sessionTimeout = json.optLong(lookupStrings[18]);
        if (sessionTimeout == 0) {
            sessionTimeout = null;
        }
        Long refreshInterval = json.optLong(lookupStrings[14]);
        if (refreshInterval == 0) {
            refreshInterval = null;
        }
        Long eventFlushInterval = json.optLong(lookupStrings[19]);
        if (eventFlushInterval == 0) {
            eventFlushInterval = null;
        }
        Long maxCacheAge = json.optLong(lookupStrings[12]);
        if (maxCacheAge == 0) {
            maxCacheAge = null;
        }
        // An absent key or a non-array value gives null, but an empty array gives an empty list;
        // for requiredTypes that difference switches between all types and CUSTOM only.
        List<String> enabledKeys = readStringList(json, lookupStrings[13]);
        List<String> disabledKeys = readStringList(json, lookupStrings[16]);
        List<String> featureKeys = readStringList(json, lookupStrings[11]);
        List<String> customKeys = readStringList(json, lookupStrings[15]);
        List<String> requiredTypes = readStringList(json, lookupStrings[17]);
        Map<String, String> attributes = readStringMap(json, lookupStrings[10]);

        return new Config(
                sessionTimeout,
                refreshInterval,
                eventFlushInterval,
                maxCacheAge,
                enabledKeys, disabledKeys, featureKeys, customKeys, attributes, requiredTypes);
    }

    /**
     * Stops at the first null or empty element with ConfigParseException, so one bad entry fails
     * the whole fromJson call; errors from getString propagate as JSONException.
     */
    private static List<String> readStringList(JSONObject json, String keyName) throws JSONException, ConfigParseException {
        List<String> strings = null;
        JSONArray jsonList = json.optJSONArray(keyName);
        if(null != jsonList) {
            strings = new ArrayList<>();
            for (int i = 0; i < jsonList.length(); i++) {
                String key = jsonList.getString(i);
                if (key == null || "".equals(key)) {
                    throw new ConfigParseException(lookupStrings[32]);
                } else {
                    strings.add(key);
                }
            }
        }
        return strings;
    }

    /**
     * Returns null when the key is absent or not an object; otherwise JsonUtils.toStringMap does
     * the conversion.
     */
    private static Map<String, String> readStringMap(JSONObject json, String keyName) throws JSONException {
        Map<String, String> strings = null;
        JSONObject attributesJson = json.optJSONObject(keyName);
        if(null != attributesJson) {
            strings = JsonUtils.toStringMap(attributesJson);
        }
        return strings;
    }

    /**
     * Each null field is left out of the output, so a field that was null here is again null after
     * a later fromJson.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        if (mSessionTimeout != null) {
            json.put(lookupStrings[8], mSessionTimeout);
        }
        if (refreshInterval != null) {
            json.put(lookupStrings[4], refreshInterval);
        }
        if (eventFlushInterval != null) {
            json.put(lookupStrings[9], eventFlushInterval);
        }
        if (maxCacheAge != null) {
            json.put(lookupStrings[0], maxCacheAge);
        }
        if (enabledKeys != null) {
            json.put(lookupStrings[7], makeStringArray(enabledKeys));
        }
        if (disabledKeys != null) {
            json.put(lookupStrings[3], makeStringArray(disabledKeys));
        }
        if (featureKeys != null) {
            json.put(lookupStrings[6], makeStringArray(featureKeys));
        }
        if (customKeys != null) {
            json.put(lookupStrings[5], makeStringArray(customKeys));
        }
        if (attributes != null) {
            // An attribute whose value is null is dropped, because JSONObject.put removes a key
            // when given null.
            JSONObject attributesJson = new JSONObject();
            for (Map.Entry<String, String> entry : attributes.entrySet()) {
                attributesJson.put(entry.getKey(), entry.getValue());
            }
            json.put(lookupStrings[2], attributesJson);
        }
        if (requiredTypes != null) {
            // Written through the JSONArray list constructor, unlike the four key lists, which go
            // through makeStringArray.
            json.put(lookupStrings[1], new JSONArray(requiredTypes));
        }
        return json;
    }

    private JSONArray makeStringArray(List<String> strings) {
        JSONArray array = new JSONArray();
        for (String string : strings) {
            array.put(string);
        }
        return array;
    }

    public Long getSessionTimeout() {
        return mSessionTimeout;
    }

    public Long getRefreshInterval() {
        return refreshInterval;
    }

    public Long getEventFlushInterval() {
        return eventFlushInterval;
    }

    public Long getMaxCacheAge() {
        return maxCacheAge;
    }

    public List<String> getEnabledKeys() {
        return enabledKeys;
    }

    public List<String> getDisabledKeys() {
        return disabledKeys;
    }

    public List<String> getFeatureKeys() {
        return featureKeys;
    }

    public List<String> getCustomKeys() {
        return customKeys;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public String getConfigHash() {
        return configHash;
    }

    /**
     * Compares hashes only, so a config whose four key lists match DEFAULT's counts as default
     * even when its intervals or attributes differ.
     */
    public boolean isDefaultConfig() {
        return getConfigHash().equals(DEFAULT.getConfigHash());
    }

    /**
     * Compares the four intervals, the four key lists and attributes; requiredTypes and configHash
     * are not part of the comparison.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Config)) {
            return false;
        }

        Config other = (Config) o;

        return Objects.equals(mSessionTimeout, other.getSessionTimeout()) &&
                Objects.equals(refreshInterval, other.getRefreshInterval()) &&
                Objects.equals(eventFlushInterval, other.getEventFlushInterval()) &&
                Objects.equals(maxCacheAge, other.getMaxCacheAge()) &&
                ObjectUtils.areEqual(enabledKeys, other.getEnabledKeys()) &&
                ObjectUtils.areEqual(disabledKeys, other.getDisabledKeys()) &&
                ObjectUtils.areEqual(featureKeys, other.getFeatureKeys()) &&
                ObjectUtils.areEqual(customKeys, other.getCustomKeys()) &&
                ObjectUtils.areEqual(attributes, other.getAttributes());
    }

    @Override
    public String toString() {
        // Labels come from lookupStrings; unlike equals, the output also includes requiredTypes
        // and the hash.
        return lookupStrings[25] + mSessionTimeout +
                lookupStrings[28] + refreshInterval +
                lookupStrings[30] + eventFlushInterval +
                lookupStrings[27] + maxCacheAge +
                lookupStrings[26] + enabledKeys +
                lookupStrings[29] + disabledKeys +
                lookupStrings[21] + featureKeys +
                lookupStrings[31] + customKeys +
                lookupStrings[24] + attributes +
                lookupStrings[23] + requiredTypes +
                lookupStrings[22] + configHash + '\'' +
                '}';
    }

    /**
     * Collects into a set, so CUSTOM is always present and a type named by several keys appears
     * once. For example, requiredTypes = [] returns {CUSTOM}, and null returns CUSTOM plus every
     * value in the table.
     */
    public Set<TrackingType> getTrackingTypes() {
        Set<TrackingType> types = new HashSet<>();
        types.add(TrackingType.CUSTOM);

        if (requiredTypes == null) {
            // If not specified, all types are required
            for (TrackingType[] t : featureKindsByKey.values()) {
                types.addAll(Arrays.asList(t));
            }
        } else {
            for (String key : requiredTypes) {
                TrackingType[] t = featureKindsByKey.get(key);
                // An unknown key is logged and skipped rather than failing, so the remaining keys
                // are still applied.
                if (t == null) {
                    Log.warn(className, lookupStrings[20] + key);
                } else {
                    types.addAll(Arrays.asList(t));
                }
            }
        }

        return types;
    }

    /**
     * Indexed by position throughout the class, so inserting or reordering entries shifts every
     * use; decoded once during class initialization, after DEFAULT and EMPTY.
     */
    private static final String[] lookupStrings = {
            decode(toMaskedChars("")), decode(toMaskedChars("")), decode(toMaskedChars("")),
            decode(toMaskedChars("")), decode(toMaskedChars("")), decode(toMaskedChars("")),
            decode(toMaskedChars("")), decode(toMaskedChars("")), decode(toMaskedChars("")),
            decode(toMaskedChars("")), decode(toMaskedChars("")), decode(toMaskedChars("")),
            decode(toMaskedChars("")), decode(toMaskedChars("")), decode(toMaskedChars("")),
            decode(toMaskedChars("")), decode(toMaskedChars("")), decode(toMaskedChars("")),
            decode(toMaskedChars("")), decode(toMaskedChars("")), decode(toMaskedChars("")),
            decode(toMaskedChars("")), decode(toMaskedChars("")), decode(toMaskedChars("")),
            decode(toMaskedChars("")), decode(toMaskedChars("")), decode(toMaskedChars("")),
            decode(toMaskedChars("")), decode(toMaskedChars("")), decode(toMaskedChars("")),
            decode(toMaskedChars("")), decode(toMaskedChars("")), decode(toMaskedChars(""))
    };

    // A single-character string has its only character flipped before decoding
    private static char[] toMaskedChars(String value) {
        // toCharArray returns a new array, so decode can change it in place without touching the
        // source string.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 4);
        }
        return chars;
    }

    // XORs every character with a repeating five-value key
    private static String decode(char[] chars) {
        // The key repeats every five characters, so positions 0, 5 and 10 are XORed with the same
        // value.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
