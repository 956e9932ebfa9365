/*
 * Builds a Config in layers. It starts from the fields of one Config (Config.DEFAULT through
 * createDefault), merge overwrites each field that a later Config sets to non-null, putCustom adds
 * one attribute entry, and build makes a new Config from the current fields. Lists and maps are
 * shared by reference with the source configs. The one exception is putCustom, which first swaps
 * in a copy of the attributes map. Calls can be chained because every mutator returns this.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigBuilder
{
        /**
         * Key under which putCustom stores its value in the attributes map, built once at class
         * load.
         */
        private static final String customKey;

        static
        {
            char[] cs = "".toCharArray();
            for (int i = 0; i < cs.length; i++)
            {
                cs[i] = (char) (cs[i] ^ ((i % 5) == 0 ? 38 : ((i % 5) == 1 ? 22 : ((i % 5) == 2 ? 118 : ((i % 5) == 3 ? 51 : 85)))));
            }
            customKey = new String(cs).intern();
        }

        private Long sessionTimeout;
        private Long refreshInterval;
        private Long eventFlushInterval;
        private Long maxCacheAge;
        private List<String> enabledKeys;
        private List<String> disabledKeys;
        private List<String> featureKeys;
        private List<String> customKeys;
        private Map<String, String> attributes;
        private List<String> requiredTypes;

        /**
         * Copies references only, so config must be non-null and its lists and map end up shared
         * with this builder rather than duplicated.
         */
        public ConfigBuilder(Config config)
        {
            sessionTimeout = config.mSessionTimeout;
            refreshInterval = config.refreshInterval;
            eventFlushInterval = config.eventFlushInterval;
            maxCacheAge = config.maxCacheAge;
            enabledKeys = config.enabledKeys;
            disabledKeys = config.disabledKeys;
            featureKeys = config.featureKeys;
            customKeys = config.customKeys;
            attributes = config.attributes;
            requiredTypes = config.requiredTypes;
        }

    public static ConfigBuilder createDefault()
    {
        return new ConfigBuilder(Config.DEFAULT);
    }

    // Overwrites every field for which the given config has a non-null value.
    public ConfigBuilder merge(Config other)
    {
        // A null config leaves every field as it was. Example: merging a Config whose only
        // non-null field is refreshInterval changes that field and keeps the other nine.
        if (other == null) return this;
        if (other.mSessionTimeout != null) sessionTimeout = other.mSessionTimeout;
        if (other.refreshInterval != null) refreshInterval = other.refreshInterval;
        if (other.eventFlushInterval != null) eventFlushInterval = other.eventFlushInterval;
        if (other.maxCacheAge != null) maxCacheAge = other.maxCacheAge;
        if (other.enabledKeys != null) enabledKeys = other.enabledKeys;
        if (other.disabledKeys != null) disabledKeys = other.disabledKeys;
        if (other.featureKeys != null) featureKeys = other.featureKeys;
        if (other.customKeys != null) customKeys = other.customKeys;
        if (other.attributes != null) attributes = other.attributes;
        if (other.requiredTypes != null) requiredTypes = other.requiredTypes;
        return this;
    }

        public ConfigBuilder putCustom(String val)
        {
            // A null value is ignored, so any earlier custom entry stays.
            if (val != null)
            {
                // Copying first leaves the map shared with the source Config unchanged. This needs
                // attributes to be non-null, because the HashMap copy constructor throws on null.
                // A repeated call overwrites the value under the same key.
                Map<String, String> newAttributes = new HashMap<String, String>(attributes);
                newAttributes.put(customKey, val);
                attributes = newAttributes;
            }
            return this;
        }

        public Config build()
        {
            // Arguments follow the constructor's order. A later merge only reassigns this
            // builder's fields, so a Config that is already built keeps its values.
            return new Config(
                    sessionTimeout,
                    refreshInterval,
                    eventFlushInterval,
                    maxCacheAge,
                    enabledKeys,
                    disabledKeys,
                    featureKeys,
                    customKeys,
                    attributes,
                    requiredTypes
            );
        }
}
