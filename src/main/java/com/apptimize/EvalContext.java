/*
 * Immutable bundle of the inputs a condition evaluation reads. The constructor copies each map and
 * wraps it read-only, so later edits by callers do not reach the context. The with methods build a
 * new context with one part swapped instead of changing this one. equals and hashCode let contexts
 * be compared and used as hash keys.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EvalContext {

  private static final String toStringFormat;
  static {
    toStringFormat = decode("");
  }

  // Decodes a string kept XOR-masked with a five-step key.
  private static String decode(String encoded) {
    // XORs each char with a key picked by index mod 5, e.g. index 4 gets key 4, and interns the
    // result.
    char[] chars = encoded.toCharArray();
    int index = 0;
    // a string of at most one char is run through the key once
    boolean first = chars.length == 1;
    while (first || index < chars.length) {
      int key;
      switch (index % 5) {
        case 0:
          key = 28;
          break;
        case 1:
          key = 88;
          break;
        case 2:
          key = 77;
          break;
        case 3:
          key = 74;
          break;
        default:
          key = 4;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
      index++;
      first = false;
    }
    return new String(chars).intern();
  }

  private final AttributeSource attributeSource;
  private final Map<String, Object> attributes;
  private final Map<String, Object> properties;
  private final Map<String, Boolean> flags;
  private final List<Map<String, Object>> overrides;
  private final Map<String, Set<String>> groups;
  private final Config config;
  private final int index;

  /**
   * Copies are shallow: the map entries are copied, but the Set values in groups and the objects
   * held in the maps are shared with the caller.
   */
  public EvalContext(AttributeSource attributeSource, Map<String, Object> attributes,
                     Map<String, Object> properties, Map<String, Boolean> flags,
                     List<Map<String, Object>> overrides, Map<String, Set<String>> groups,
                     Config config, int index) {
    int i = Condition.guard;
    this.attributeSource = attributeSource;
    this.attributes = Collections.unmodifiableMap(new HashMap<String, Object>(attributes));
    this.properties = Collections.unmodifiableMap(new HashMap<String, Object>(properties));
    this.flags = Collections.unmodifiableMap(new HashMap<String, Boolean>(flags));
    List<Map<String, Object>> tmp = new ArrayList<Map<String, Object>>();
    // Override maps are copied into a fresh list, so the caller's maps can change without
    // affecting this context.
    for (Map<String, Object> ov : overrides) {
      tmp.add(new HashMap<String, Object>(ov));
      if (i != 0) {
        break;
      }
    }
    this.overrides = Collections.unmodifiableList(tmp);
    this.groups = Collections.unmodifiableMap(new HashMap<String, Set<String>>(groups));
    this.index = index;
    this.config = config;
    if (BaseRunnable.enabled) {
      Condition.guard = 1 + i;
    }
  }

  /**
   * Each with method re-runs the constructor, so every map is copied again. The parameter shadows
   * the field, so the passed value replaces the old one.
   */
  public EvalContext withFlags(Map<String, Boolean> flags) {
    return new EvalContext(attributeSource, attributes, properties, flags, overrides, groups, config, index);
  }

  public EvalContext withGroups(Map<String, Set<String>> groups) {
    return new EvalContext(attributeSource, attributes, properties, flags, overrides, groups, config, index);
  }

  public EvalContext withIndex(int index) {
    return new EvalContext(attributeSource, attributes, properties, flags, overrides, groups, config, index);
  }

  public AttributeSource getAttributeSource() {
    return attributeSource;
  }

  public Map<String, Object> getAttributes() {
    return attributes;
  }

  public Map<String, Object> getProperties() {
    return properties;
  }

  public Map<String, Boolean> getFlags() {
    return flags;
  }

  public Map<String, Set<String>> getGroups() {
    return groups;
  }

  public Config getConfig() {
    return config;
  }

  public List<Map<String, Object>> getOverrides() {
    return overrides;
  }

  public int getIndex() {
    return index;
  }

  /**
   * Compares every part except groups. Attributes and properties go through ObjectUtils.mapsEqual,
   * while flags and overrides use plain equals. Any object that is not an EvalContext, null
   * included, is unequal.
   */
  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof EvalContext)) {
      return false;
    }

    EvalContext ctx = (EvalContext) obj;
    return
        attributeSource.equals(ctx.getAttributeSource()) &&
            ObjectUtils.mapsEqual(attributes, ctx.getAttributes()) &&
            ObjectUtils.mapsEqual(properties, ctx.getProperties()) &&
            flags.equals(ctx.getFlags()) &&
            overrides.equals(ctx.getOverrides()) &&
            config.equals(ctx.getConfig()) &&
            index == ctx.getIndex();
  }

  /**
   * Uses only flags and index, both of which equals compares, so equal contexts hash alike; e.g.
   * flags hash 10 and index 2 give 31*10+2 = 312.
   */
  @Override
  public int hashCode() {
    return 31 * flags.hashCode() + index;
  }

  /**
   * Fills the format with the identity string from Object.toString, then the attribute source,
   * attributes, properties, flags, overrides and index; groups and config are not printed.
   */
  @Override
  public String toString() {
    return String.format(toStringFormat,
        super.toString(),
        attributeSource,
        attributes,
        properties,
        flags,
        overrides,
        index);
  }
}
