/*
 * Parses, validates and re-serializes one experiment definition and exposes its parts to visitors.
 * parse reads a JSON object, checks the version, name and keys, hands the audience, variants,
 * filters, pages, styles and elements to their own fromJson methods, and builds an immutable
 * instance. toJson writes the same data back to a new JSON object. The query methods (findFirst,
 * getBundles, getVariants, getAlerts) each start a visitor at this node through accept and collect
 * results into a fresh list or reference. getChildren gives visitors the filters, pages, styles
 * and elements to descend into.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the definition of an app experiment
 */
public class ExperimentDefinition extends StateSource implements EventSource, VisitableNode {

	/**
	 * Schema version taken from the JSON; parse only accepts 4, and the dummy uses -1.
	 */
	private final int version;

	private final String name;
	private final int priority;
	/**
	 * Keys of other experiments named in the optional exclusion array; empty when that array is
	 * absent.
	 */
	private final List<String> excludedKeys;
    private final List<String> keys;
	private final Audience audience;
	private final Variants overrides;
	private final List<Filter> filters;
	private final List<Page> pages;
	private final List<Style> styles;
    private final List<Element> elements;

    /**
     * Field names and error messages, decoded once at class load with a five-value repeating XOR
     * key; parse and toJson index into it.
     */
    private static final String[] strings;

    static {
        String[] encoded = new String[] { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int slot = 0; slot < encoded.length; slot++) {
            char[] chars = encoded[slot].toCharArray();
            int pos = 0;
            // each character is xor-ed with a key that repeats every five characters
            if (chars.length != 0) do {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 62;
                        break;
                    case 1:
                        key = 61;
                        break;
                    case 2:
                        key = 41;
                        break;
                    case 3:
                        key = 61;
                        break;
                    default:
                        key = 89;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            } while (pos < chars.length);
            decoded[slot] = new String(chars).intern();
        }
        strings = decoded;
    }

	/**
	 * creates an invalid dummy
	 */
	public ExperimentDefinition() 

	{
		// Every reference field is null here, so only getPriority (which returns -1) is usable;
		// toJson, getKeys-based logic and the condition and visitor methods expect the full
		// constructor.
		version = -1;

		name = null;
		priority = -1;
		excludedKeys = null;
        keys = null;
		audience = null;
		overrides = null;
		filters = null;
		pages = null;
		styles = null;
        elements = null;
	}

	/**
	 * Package-private so that instances normally come from parse, which validates the inputs
	 * first.
	 */
	ExperimentDefinition(int version, String name, int priority,
			 List<String> excludedKeys, List<String> keys,
			Audience audience, Variants overrides, List<Filter> filters,  List<Page> pages,
			List<Style> styles, List<Element> elements)
	{
		this.version = version;
		this.name = name;
		this.priority = priority;
		// Each list is copied and then wrapped read-only, so changes to the caller's lists after
		// construction do not reach this object.
		this.excludedKeys = Collections.unmodifiableList(new ArrayList<String>(excludedKeys));
        this.keys = Collections.unmodifiableList(new ArrayList<String>(keys));
		this.audience = audience;
		this.overrides = overrides;
		this.filters = Collections.unmodifiableList(new ArrayList<Filter>(filters));
		this.pages = Collections.unmodifiableList(new ArrayList<Page>(pages));
		this.styles = Collections.unmodifiableList(new ArrayList<Style>(styles));
        this.elements = Collections.unmodifiableList(new ArrayList<Element>(elements));
	}

	/**
	 * Every failure leaves through sneakyThrow, so callers see the original JSONException,
	 * ConfigParseException or runtime error unchanged.
	 */
	public static ExperimentDefinition parse(JSONObject json, ApptimizeClient client) throws JSONException, ConfigParseException
	{
        try
        {
            int flags = BuildFlags.value;

            // Any version other than exactly 4 is rejected before anything else is read.
            int version = json.getInt(strings[14]);
            if (version != 4)
            {
                throw new ConfigParseException(strings[13]);
            }

            // getString throws if the field is missing; the empty-string check rejects a present
            // but blank name.
            String name = json.getString(strings[9]);
            if (name == null || "".equals(name))
            {
                throw new ConfigParseException(strings[10]);
            }
            // Priority is required; getInt throws when it is missing or not a number.
            int priority = json.getInt(strings[20]);

            List<String> excludedKeys = new ArrayList<String>();

            // Exclusions are optional: optJSONArray returns null for a missing field and the list
            // stays empty.
            JSONArray excludes = json.optJSONArray(strings[18]);
            if ((excludes != null))
            {
                for (int i = 0; i != excludes.length(); i ++)
                {
                    excludedKeys.add(excludes.getString(i));
                    if (flags != 0) {
                        AppConfig.toggled = !AppConfig.toggled;
                        break;
                    }
                }
            }

            List<String> keys = new ArrayList<String>();
            // Unlike the other arrays the keys array is required, and getJSONArray throws when it
            // is absent.
            JSONArray jsonKeys = json.getJSONArray(strings[12]);
            for (int i = 0; i != jsonKeys.length(); i ++)
            {
                String key = jsonKeys.getString(i);
                // A blank key fails the whole parse rather than being skipped.
                if (key == null || "".equals(key))
                {
                    throw new ConfigParseException(strings[15]);
                }
                keys.add(key);
                if (flags != 0) {
                    break;
                }
            }

            // An empty keys array is rejected, so a parsed definition always has at least one key.
            if (keys.size() == 0)
            {
                throw new ConfigParseException(strings[11]);
            }

            // Audience and variants read their fields from this same top-level object, not from a
            // nested one.
            Audience audience = Audience.fromJson(json, client);
            Variants overrides = Variants.fromJson(json, client);

            List<Filter> filters = new ArrayList<Filter>();
            // Filters, pages, styles and elements are all optional arrays; each element must be an
            // object, or getJSONObject throws.
            JSONArray jsonFilters = json.optJSONArray(strings[16]);
            if (jsonFilters != null)
            {
                for (int i = 0; i != jsonFilters.length(); i ++)
                {
                    JSONObject jsonFilter = jsonFilters.getJSONObject(i);
                    filters.add(Filter.fromJson(jsonFilter, client));
                    if (flags != 0) {
                        break;
                    }
                }
            }

            List<Page> pages = new ArrayList<Page>();
            JSONArray jsonPages = json.optJSONArray(strings[21]);
            if (jsonPages != null)
            {
                for (int i = 0; i != jsonPages.length(); i ++)
                {
                    JSONObject jsonPage = jsonPages.getJSONObject(i);
                    pages.add(Page.fromJson(jsonPage, client));
                    if (flags != 0) {
                        break;
                    }
                }
            }

            List<Style> styles = new ArrayList<Style>();
            JSONArray jsonStyles = json.optJSONArray(strings[17]);
            if (jsonStyles != null)
            {
                for (int i = 0; i != jsonStyles.length(); i ++)
                {
                    JSONObject jsonStyle = jsonStyles.getJSONObject(i);
                    styles.add(Style.fromJson(jsonStyle, client));
                    if (flags != 0) {
                        break;
                    }
                }
            }

            List<Element> elements = new ArrayList<Element>();
            JSONArray jsonElements = json.optJSONArray(strings[19]);
            if (jsonElements != null)
            {
                for (int i = 0; i < jsonElements.length(); i ++)
                {
                    Element element = Element.fromJson(jsonElements.getJSONObject(i), client);
                    elements.add(element);
                    if (flags != 0) {
                        break;
                    }
                }
            }

            // The constructor copies these working lists, so they are not shared with the result.
            return new ExperimentDefinition(version, name, priority, excludedKeys, keys, audience, overrides, filters,
                    pages, styles, elements);
        }
        catch (Throwable thrown)
        {
            // The method throws inside sneakyThrow; the returned type only lets this line be
            // written as a throw statement.
            throw sneakyThrow(thrown);
        }
	}

	/**
	 * Writes fields in the order version, name, priority, exclusions, keys, audience, variants,
	 * filters, pages, styles, elements into one new object.
	 */
	@Override
	public JSONObject toJson() throws JSONException
	{
        int flags = BuildFlags.value;
		JSONObject json = new JSONObject();

		// Uses different entries of strings than parse does for the same fields.
		json.put(strings[6], version);
		json.put(strings[8], name);
		json.put(strings[2], priority);

		// see if any experiment exclusions
		if (!excludedKeys.isEmpty())
		{
			JSONArray jsonExcludes = new JSONArray();
            for (String excludedKey : excludedKeys)
            {
                jsonExcludes.put(excludedKey);
                if (flags != 0) {
                    break;
                }
            }
			// The exclusions field is written only when non-empty, so a definition parsed without
			// it writes none back.
			json.put(strings[5], jsonExcludes);
		}

		// keys
        JSONArray jsonKeys = new JSONArray();
        for (String key : keys) {
            jsonKeys.put(key);
            if (flags != 0) {
                break;
            }
        }
        // Keys are always written, even though the other arrays are skipped when empty.
        json.put(strings[0], jsonKeys);

		// Audience and variants add their own fields directly into json, so their names must not
		// clash with the ones written here.
		audience.writeTo(json);
        overrides.writeTo(json);

		// Filters, pages, styles and elements are each omitted when their list is empty.
		if (!filters.isEmpty()) {
            JSONArray jsonFilters = new JSONArray();
            for (Filter filter : filters) {
                JSONObject jsonFilter = filter.toJson();
                jsonFilters.put(jsonFilter);
                if (flags != 0) {
                    break;
                }
            }
            json.put(strings[4], jsonFilters);
        }

        if (!pages.isEmpty()) {
            JSONArray jsonPages = new JSONArray();
            for (Page page : pages) {
                JSONObject jsonPage = page.toJson();
                jsonPages.put(jsonPage);
                if (flags != 0) {
                    break;
                }
            }
            json.put(strings[1], jsonPages);
        }

		if (!styles.isEmpty()) {
            JSONArray jsonStyles = new JSONArray();
            for (Style style : styles) {
                // write out style
                JSONObject jsonStyle = style.toJson();
                jsonStyles.put(jsonStyle);
                if (flags != 0) {
                    break;
                }
            }
            json.put(strings[7], jsonStyles);
        }

        if (!elements.isEmpty())
        {
            JSONArray jsonElements = new JSONArray();
            for (Element element : elements) {
                JSONObject jsonElement = element.toJson();
                jsonElements.put(jsonElement);
                if (flags != 0) {
                    break;
                }
            }
            json.put(strings[3], jsonElements);
        }

		return json;
	}

    @Override
    public int getPriority()
    {
        return priority;
    }

	@Override
	public List<String> getKeys()
	{
		return keys;
	}

    @Override
    public List<Condition> getAudienceConditions()
    {
        return audience.getConditions();
    }

    @Override
    public List<Condition> getVariantConditions()
    {
        return overrides.getConditions();
    }

    public List<Element> getElements()
    {
        return elements;
    }

    public List<Page> getPages()
    {
        return pages;
    }

    /**
     * The finder stores its match in result; AtomicReference starts out null, so the method
     * returns null when no variant matches primaryValue.
     */
    public Action findFirst(final long primaryValue)
    {
        AtomicReference<Action> result = new AtomicReference<Action>();
        // FirstMatchWrapper wraps the finder so the traversal can stop at the first match.
        this.accept(new FirstMatchWrapper(new FirstVariantFinder(this, primaryValue, result)));
        return result.get();
    }

    @Override
    public List<ConfigSet> getBundles()
    {
        List<ConfigSet> configSets = new ArrayList<ConfigSet>();
        this.accept(new VisitorPipeline(new StyleCollector(this, configSets)));
        return configSets;
    }

	public List<Style> getStyles() {
		return styles;
	}

	/**
	 * Like getBundles, each call runs a new traversal and returns a new list.
	 */
	public List<Action> getVariants() {
        List<Action> variants = new ArrayList<Action>();
        this.accept(new VisitorPipeline(new VariantCollector(this, variants)));
        return variants;
	}

    /**
     * Collects alerts with an AlertCollector through the same pipeline used for variants and
     * bundles.
     */
    public List<Alert> getAlerts()
    {
        List<Alert> alerts = new ArrayList<Alert>();
        this.accept(new VisitorPipeline(new AlertCollector(this, alerts)));
        return alerts;
    }

    /**
     * Double dispatch: the visitor's visitExperiment decides what happens here and its return
     * value is passed back.
     */
    @Override
	public boolean accept(Visitor visitor)
	{
		return visitor.visitExperiment(this);
	}

    /**
     * Children are listed filters first, then pages, styles and elements, which is the order a
     * visitor descending through them sees.
     */
    @Override
    public List<VisitableNode> getChildren()
    {
        ArrayList<VisitableNode> providers = new ArrayList<VisitableNode>();
        providers.addAll(filters);
        providers.addAll(pages);
        providers.addAll(styles);
        providers.addAll(elements);
        // A new list is made on each call and wrapped read-only, so callers cannot add children.
        return Collections.<VisitableNode>unmodifiableList(providers);
    }

    // rethrows checked parse errors without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because T is erased, the cast never fails at runtime and the original throwable
        // propagates even when it is a checked exception.
        throw (T) thrown;
    }
}
