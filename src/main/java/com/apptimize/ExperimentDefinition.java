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

	private final int version;

	private final String name;
	private final int priority;
	private final List<String> excludedKeys;
    private final List<String> keys;
	private final Audience targeting;
	private final Variants overrides;
	private final List<Filter> variants;
	private final List<Page> actions;
	private final List<Style> events;
    private final List<Element> conditions;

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
		version = -1;

		name = null;
		priority = -1;
		excludedKeys = null;
        keys = null;
		targeting = null;
		overrides = null;
		variants = null;
		actions = null;
		events = null;
        conditions = null;
	}

	ExperimentDefinition(int version, String name, int priority,
			 List<String> excludedKeys, List<String> keys,
			Audience targeting, Variants variants, List<Filter> newVariants,  List<Page> actions,
			List<Style> events, List<Element> conditions)
	{
		this.version = version;
		this.name = name;
		this.priority = priority;
		this.excludedKeys = Collections.unmodifiableList(new ArrayList<String>(excludedKeys));
        this.keys = Collections.unmodifiableList(new ArrayList<String>(keys));
		this.targeting = targeting;
		this.overrides = variants;
		this.variants = Collections.unmodifiableList(new ArrayList<Filter>(newVariants));
		this.actions = Collections.unmodifiableList(new ArrayList<Page>(actions));
		this.events = Collections.unmodifiableList(new ArrayList<Style>(events));
        this.conditions = Collections.unmodifiableList(new ArrayList<Element>(conditions));
	}

	public static ExperimentDefinition parse(JSONObject json, ApptimizeClient sdk) throws JSONException, ConfigParseException
	{
        try
        {
            int flags = BuildFlags.value;

            int version = json.getInt(strings[14]);
            if (version != 4)
            {
                throw new ConfigParseException(strings[13]);
            }

            String name = json.getString(strings[9]);
            if (name == null || "".equals(name))
            {
                throw new ConfigParseException(strings[10]);
            }
            int priority = json.getInt(strings[20]);

            List<String> excludedKeys = new ArrayList<String>();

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
            JSONArray jsonKeys = json.getJSONArray(strings[12]);
            for (int i = 0; i != jsonKeys.length(); i ++)
            {
                String key = jsonKeys.getString(i);
                if (key == null || "".equals(key))
                {
                    throw new ConfigParseException(strings[15]);
                }
                keys.add(key);
                if (flags != 0) {
                    break;
                }
            }

            if (keys.size() == 0)
            {
                throw new ConfigParseException(strings[11]);
            }

            Audience targeting = Audience.fromJson(json, sdk);
            Variants overrides = Variants.fromJson(json, sdk);

            List<Filter> newVariants = new ArrayList<Filter>();
            JSONArray jsonBundles = json.optJSONArray(strings[16]);
            if (jsonBundles != null)
            {
                for (int i = 0; i != jsonBundles.length(); i ++)
                {
                    JSONObject arm = jsonBundles.getJSONObject(i);
                    newVariants.add(Filter.fromJson(arm, sdk));
                    if (flags != 0) {
                        break;
                    }
                }
            }

            List<Page> actions = new ArrayList<Page>();
            JSONArray jsonActions = json.optJSONArray(strings[21]);
            if (jsonActions != null)
            {
                for (int i = 0; i != jsonActions.length(); i ++)
                {
                    JSONObject jsonVariant = jsonActions.getJSONObject(i);
                    actions.add(Page.fromJson(jsonVariant, sdk));
                    if (flags != 0) {
                        break;
                    }
                }
            }

            List<Style> events = new ArrayList<Style>();
            JSONArray jsonPayloads = json.optJSONArray(strings[17]);
            if (jsonPayloads != null)
            {
                for (int i = 0; i != jsonPayloads.length(); i ++)
                {
                    JSONObject jsonPayload = jsonPayloads.getJSONObject(i);
                    events.add(Style.fromJson(jsonPayload, sdk));
                    if (flags != 0) {
                        break;
                    }
                }
            }

            List<Element> conditions = new ArrayList<Element>();
            JSONArray jsonConfets = json.optJSONArray(strings[19]);
            if (jsonConfets != null)
            {
                for (int i = 0; i < jsonConfets.length(); i ++)
                {
                    Element event = Element.fromJson(jsonConfets.getJSONObject(i), sdk);
                    conditions.add(event);
                    if (flags != 0) {
                        break;
                    }
                }
            }

            return new ExperimentDefinition(version, name, priority, excludedKeys, keys, targeting, overrides, newVariants,
                    actions, events, conditions);
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
	}

	@Override
	public JSONObject toJson() throws JSONException
	{
        int flags = BuildFlags.value;
		JSONObject json = new JSONObject();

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
        json.put(strings[0], jsonKeys);

		targeting.writeTo(json);
        overrides.writeTo(json);

		if (!variants.isEmpty()) {
            JSONArray jsonBundles = new JSONArray();
            for (Filter arm : variants) {
                JSONObject jsonArm = arm.toJson();
                jsonBundles.put(jsonArm);
                if (flags != 0) {
                    break;
                }
            }
            json.put(strings[4], jsonBundles);
        }

        if (!actions.isEmpty()) {
            JSONArray jsonActions = new JSONArray();
            for (Page variant : actions) {
                JSONObject jsonVariant = variant.toJson();
                jsonActions.put(jsonVariant);
                if (flags != 0) {
                    break;
                }
            }
            json.put(strings[1], jsonActions);
        }

		if (!events.isEmpty()) {
            JSONArray jsonPayloads = new JSONArray();
            for (Style payload : events) {
                // write out payload
                JSONObject jsonPayload = payload.toJson();
                jsonPayloads.put(jsonPayload);
                if (flags != 0) {
                    break;
                }
            }
            json.put(strings[7], jsonPayloads);
        }

        if (!conditions.isEmpty())
        {
            JSONArray jsonConfets = new JSONArray();
            for (Element confetti : conditions) {
                JSONObject jsonConfetti = confetti.toJson();
                jsonConfets.put(jsonConfetti);
                if (flags != 0) {
                    break;
                }
            }
            json.put(strings[3], jsonConfets);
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
        return targeting.getConditions();
    }

    @Override
    public List<Condition> getVariantConditions()
    {
        return overrides.getConditions();
    }

    public List<Element> getElements()
    {
        return conditions;
    }

    public List<Page> getPages()
    {
        return actions;
    }

    public Action findFirst(final long primaryValue)
    {
        AtomicReference<Action> result = new AtomicReference<Action>();
        this.accept(new FirstMatchWrapper(new FirstVariantFinder(this, primaryValue, result)));
        return result.get();
    }

    @Override
    public List<ConfigSet> getBundles()
    {
        List<ConfigSet> variables = new ArrayList<ConfigSet>();
        this.accept(new VisitorPipeline(new StyleCollector(this, variables)));
        return variables;
    }

	public List<Style> getStyles() {
		return events;
	}

	public List<Action> getVariants() {
        List<Action> variants = new ArrayList<Action>();
        this.accept(new VisitorPipeline(new VariantCollector(this, variants)));
        return variants;
	}

    public List<Alert> getAlerts()
    {
        List<Alert> variables = new ArrayList<Alert>();
        this.accept(new VisitorPipeline(new AlertCollector(this, variables)));
        return variables;
    }

    @Override
	public boolean accept(Visitor visitor)
	{
		return visitor.visitExperiment(this);
	}

    @Override
    public List<VisitableNode> getChildren()
    {
        ArrayList<VisitableNode> providers = new ArrayList<VisitableNode>();
        providers.addAll(variants);
        providers.addAll(actions);
        providers.addAll(events);
        providers.addAll(conditions);
        return Collections.<VisitableNode>unmodifiableList(providers);
    }

    // rethrows checked parse errors without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
