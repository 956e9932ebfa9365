package com.apptimize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigBuilder
{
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

        private Long projectId;
        private Long deviceId;
        private Long timeoutMillis;
        private Long refreshInterval;
        private List<String> tags;
        private List<String> attributes;
        private List<String> flags;
        private List<String> rules;
        private Map<String, String> customAttributes;
        private List<String> variants;

        public ConfigBuilder(Config targetType)
        {
            projectId = targetType.mSessionTimeout;
            deviceId = targetType.refreshInterval;
            timeoutMillis = targetType.eventFlushInterval;
            refreshInterval = targetType.maxCacheAge;
            tags = targetType.enabledKeys;
            attributes = targetType.disabledKeys;
            flags = targetType.featureKeys;
            rules = targetType.customKeys;
            customAttributes = targetType.attributes;
            variants = targetType.requiredTypes;
        }

    public static ConfigBuilder createDefault()
    {
        return new ConfigBuilder(Config.DEFAULT);
    }

    // Overwrites every field for which the given config has a non-null value.
    public ConfigBuilder merge(Config other)
    {
        if (other == null) return this;
        if (other.mSessionTimeout != null) projectId = other.mSessionTimeout;
        if (other.refreshInterval != null) deviceId = other.refreshInterval;
        if (other.eventFlushInterval != null) timeoutMillis = other.eventFlushInterval;
        if (other.maxCacheAge != null) refreshInterval = other.maxCacheAge;
        if (other.enabledKeys != null) tags = other.enabledKeys;
        if (other.disabledKeys != null) attributes = other.disabledKeys;
        if (other.featureKeys != null) flags = other.featureKeys;
        if (other.customKeys != null) rules = other.customKeys;
        if (other.attributes != null) customAttributes = other.attributes;
        if (other.requiredTypes != null) variants = other.requiredTypes;
        return this;
    }

        public ConfigBuilder putCustom(String val)
        {
            if (val != null)
            {
                Map<String, String> newCustomAttributes = new HashMap<String, String>(customAttributes);
                newCustomAttributes.put(customKey, val);
                customAttributes = newCustomAttributes;
            }
            return this;
        }

        public Config build()
        {
            return new Config(
                    projectId,
                    deviceId,
                    timeoutMillis,
                    refreshInterval,
                    tags,
                    attributes,
                    flags,
                    rules,
                    customAttributes,
                    variants
            );
        }
}
