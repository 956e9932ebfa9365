/*
 * Parses targeting rules from JSON into Condition trees, evaluates them against an EvalContext
 * with three-valued logic, and writes them back to JSON. parse reads one operand into a Criterion,
 * maps the operator name to a ValueType through valueTypesByOperator, and shapes the stored value
 * to match that type. evaluate resolves the operand's current value and dispatches on the
 * ValueType to the single, list, set, map, compound or property checks. A null result means the
 * rule could not be decided, and compound operators pass that state upward instead of turning it
 * into false. Every text the class uses, from JSON keys to log messages, comes from the
 * index-addressed STRINGS table built when the class loads.
 */
package com.apptimize;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Condition {

    // Encoded string table, decoded once when the class is loaded.
    static final String[] STRINGS;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""
        };
        // The decoded table keeps the same indexes as the source array, so code refers to each
        // text only by position, such as STRINGS[72] for the first operand key that parse reads.
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            // Runs inside the first static initializer, so the table is complete before any parse,
            // toJson or logging call can read it.
            STRINGS[i] = decode(encoded[i]);
        }
    }

    /**
     * Log tag shared by every message this class emits.
     */
    static final String TAG = Condition.class.getSimpleName();
    static int guard;

    /**
     * Chosen by typeOf from the operator, and it decides both which key parse reads the value from
     * and which evaluate branch handles the rule.
     */
    private ValueType valueType;
    /**
     * Holds at most one operand, because parse rejects input that sets more than one. It is null
     * when the JSON has no operand key, and evaluate then returns null for the SINGLE, LIST, MAP
     * and SET types.
     */
    private Criterion criterion;
    private Operator operator;
    /**
     * Shape depends on valueType as built by parse: an unmodifiable List of Condition for
     * COMPOUND, an unmodifiable List of String, Number or null for LIST, an unmodifiable Set of
     * String or null for SET, an unmodifiable String map for MAP, and a String, Number or null for
     * SINGLE and PROPERTY.
     */
    private Object value;
    private ApptimizeClient client;

    /**
     * Stores the parts exactly as given, so callers other than parse must supply a value already
     * shaped for valueType, or the casts in toJson and the evaluate helpers will fail.
     */
    Condition(ValueType valueType, Criterion criterion, Operator operator, Object value, ApptimizeClient client) {
        this.valueType = valueType;
        this.criterion = criterion;
        this.operator = operator;
        this.value = value;
        this.client = client;
    }

    /**
     * Each present operand key replaces the criterion built from an earlier one, but the count
     * check further down rejects more than one, so the order of these blocks never decides the
     * result. The operator must be parsed before the value, because its ValueType picks which key
     * holds the value. Any Throwable, including JSONException from get calls, is rethrown
     * unchanged through sneakyThrow even though the method declares no checked exceptions.
     */
    public static Condition parse(JSONObject condition, ApptimizeClient client) {
        try {
            String constantOperand = condition.optString(STRINGS[72], null);
            Criterion criterion = null;
            if (constantOperand != null) {
                criterion = new ConstantCriterion(constantOperand);
            }

            String variableOperand = condition.optString(STRINGS[75], null);
            if (variableOperand != null) {
                criterion = new ExpressionCriterion(variableOperand);
            }

            String paramOperand = condition.optString(STRINGS[74], null);
            if (paramOperand != null) {
                criterion = new ParameterCriterion(paramOperand);
            }

            String remoteOperand = condition.optString(STRINGS[64], null);
            if (remoteOperand != null) {
                criterion = new RemoteCriterion(remoteOperand, client);
            }

            String attrOperand = condition.optString(STRINGS[71], null);
            if (attrOperand != null) {
                criterion = new AttributeCriterion(attrOperand);
            }

            String operator = condition.optString(STRINGS[68]);
            Operator parsedOperator = parseOperator(operator);
            // An operator with no entry in valueTypesByOperator yields UNKNOWN and falls to the
            // final else branch below.
            ValueType valueType = typeOf(parsedOperator);

            Object value = null;
            if (valueType == ValueType.COMPOUND) {
                JSONArray values = condition.optJSONArray(STRINGS[77]);
                if (values == null) {
                    value = null;
                } else {
                    List<Condition> compoundValue = new ArrayList<>();
                    // A nested clause that fails to parse becomes a null entry instead of failing
                    // the parent. For example, [valid, broken] yields [Condition, null], and AND
                    // over that list can then reach at best null, never true.
                    for (int i = 0; i != values.length(); ++i) {
                        try {
                            compoundValue.add(
                                    Condition.parse(values.getJSONObject(i), client)
                            );
                        } catch (Exception e) {
                            compoundValue.add(null);
                        }
                    }
                    // Unmodifiable wrappers keep a parsed condition's value fixed, since
                    // evaluation and toJson read it without copying.
                    value = Collections.unmodifiableList(compoundValue);
                }
            } else if (valueType == ValueType.LIST) {
                JSONArray values = condition.optJSONArray(STRINGS[67]);
                if (values == null) {
                    value = null;
                } else {
                    List<Object> listValue = new ArrayList<>();
                    for (int i = 0; i != values.length(); ++i) {
                        if (values.isNull(i)) {
                            listValue.add(null);
                            continue;
                        }
                        Object element = values.get(i);
                        // Only strings and numbers are kept. Booleans, objects and arrays become
                        // null entries, which evaluateList later treats as undecidable candidates.
                        if (element instanceof String || element instanceof Number) {
                            listValue.add(values.get(i));
                        } else {
                            listValue.add(null);
                        }
                    }
                    value = Collections.unmodifiableList(listValue);
                }
            } else if (valueType == ValueType.SET && parsedOperator == Operator.INTERSECTS) {
                JSONArray values = condition.optJSONArray(STRINGS[65]);
                if (values == null) {
                    value = null;
                } else {
                    Set<Object> setValue = new HashSet<>();
                    for (int i = 0; i != values.length(); ++i) {
                        if (values.isNull(i)) {
                            setValue.add(null);
                            continue;
                        }
                        Object element = values.get(i);
                        if (element instanceof String) {
                            setValue.add((String) values.get(i));
                        } else if (element instanceof Integer || element instanceof Number) {
                            setValue.add(values.get(i).toString());
                        } else {
                            setValue.add(null);
                        }
                    }
                    value = Collections.unmodifiableSet(setValue);
                }
            } else if (valueType == ValueType.MAP && parsedOperator == Operator.SUBSET_OF) {
                JSONObject subset = condition.optJSONObject(STRINGS[66]);
                if (subset == null) {
                    value = null;
                } else {
                    // The map's values are cast to String through Validation.castValues before
                    // being wrapped.
                    value = Collections.unmodifiableMap(Validation.castValues(JsonUtils.toMap(subset), String.class));
                }
            } else if (valueType == ValueType.SINGLE || valueType == ValueType.PROPERTY) {
                // A JSON null, as well as any value that is not a string or number, leaves value
                // null, and evaluateSingle then passes null to compareValues as the right operand.
                if (condition.isNull(STRINGS[69])) {
                    value = null;
                } else {
                    value = condition.get(STRINGS[70]);
                    if (!(value instanceof String || value instanceof Number)) {
                        value = null;
                    }
                }
            } else {
                // Unrecognised operators still keep whatever raw value is present, so toJson can
                // write it back, but evaluate returns null for the UNKNOWN type.
                Log.warn(TAG, STRINGS[63]);
                value = condition.opt(STRINGS[73]);
            }

            // Checked only after the value is built, so a rule with two operands still parses all
            // its nested clauses before it is rejected.
            int configuredOperatorCount = Validation.countNonNull(constantOperand, variableOperand,
                    remoteOperand, paramOperand, attrOperand);
            if (configuredOperatorCount > 1) {
                throw new JSONException(STRINGS[76]);
            }

            return new Condition(valueType, criterion, parsedOperator, value, client);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Writes the operand through the criterion, then the operator name, then the value under a key
     * chosen by valueType. A null value leaves the value key out entirely.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();

        if (criterion != null) {
            criterion.putValue(object);
        }

        object.put(STRINGS[36], operatorName(operator));

        if (value == null) {
            return object;
        }

        if (valueType == ValueType.COMPOUND) {
            List<Condition> compound = (List<Condition>) value;
            JSONArray compoundJson = new JSONArray();

            for (Condition compoundClause : compound) {
                if (compoundClause == null) {
                    // A null clause is written as JSON null. parse turns that element back into a
                    // null clause, because getJSONObject fails on it, so the round trip keeps the
                    // null.
                    compoundJson.put(JSONObject.NULL);
                    continue;
                }

                compoundJson.put(compoundClause.toJson());
            }

            object.put(STRINGS[35], compoundJson);
            return object;
        }

        if (valueType == ValueType.LIST) {
            List<Object> list = (List<Object>) value;
            JSONArray listArray = new JSONArray();

            for (Object listElement : list) {
                listArray.put(listElement);
            }

            object.put(STRINGS[34], listArray);
            return object;
        }

        // The array order follows HashSet iteration order, which is not the order parse read the
        // elements in.
        if (valueType == ValueType.SET) {
            Set<Object> set = (Set<Object>) value;
            JSONArray setArray = new JSONArray();

            for (Object setElement : set) {
                setArray.put(setElement);
            }

            object.put(STRINGS[32], setArray);
            return object;
        }

        // A MAP value is written only for SUBSET_OF. Any other MAP case falls through to the raw
        // put below.
        if (valueType == ValueType.MAP && operator == Operator.SUBSET_OF) {
            Map<String, Object> map = (Map<String, Object>) value;
            object.put(STRINGS[31], new JSONObject(map));
            return object;
        }

        // For simple values, store the raw value

        object.put(STRINGS[33], value);
        return object;
    }

    /**
     * Calls toJson on each element in list order. A null element in the list would fail on the
     * method call.
     */
    public static JSONArray toJsonArray(List<Condition> conditions) throws JSONException {
        JSONArray array = new JSONArray();
        for (Condition condition : conditions) {
            array.put(condition.toJson());
        }
        return array;
    }

    /**
     * Constructs a JSONObject representing this condition with extra resolved information.
     */
    public JSONObject describe(EvalContext context) throws JSONException {
        // Only SINGLE and LIST rules are described, which also keeps resolveValue from throwing
        // for the other types. Resolving here may call release on the criterion just as evaluate
        // does.
        if (valueType != ValueType.SINGLE && valueType != ValueType.LIST) {
            return null;
        }

        JSONObject description = this.toJson();
        description.put(STRINGS[0], this.resolveValue(context));
        return description;
    }

    /**
     * Collects only conditions that evaluate to TRUE. Both FALSE and the undecided null leave a
     * condition out.
     */
    public static Set<Condition> filterMatching(List<Condition> conditions, EvalContext context) {
        Set<Condition> matching = new HashSet<>();

        for (Condition condition : conditions) {
            Boolean clauseMatches = condition.evaluate(context);
            if (clauseMatches != null && clauseMatches) {
                matching.add(condition);
            }
        }

        return matching;
    }

    public static Set<Condition> filterNotMatching(List<Condition> conditions, EvalContext context) {
        // Condition does not override equals or hashCode, so set membership is by identity. The
        // same instance listed twice appears once, and undecided conditions land in this set
        // together with the false ones.
        Set<Condition> notMatching = new HashSet<>(conditions);

        notMatching.removeAll(filterMatching(conditions, context));

        return notMatching;
    }

    /**
     * Skips conditions whose describe returns null, so the output can be shorter than the input
     * and its order follows the collection's iteration order.
     */
    public static JSONArray describeAll(Collection<Condition> conditions, EvalContext context) throws JSONException {
        JSONArray array = new JSONArray();
        for (Condition condition : conditions) {
            JSONObject description = condition.describe(context);
            if (description != null) {
                array.put(description);
            }
        }
        return array;
    }

    /**
     * Returns TRUE, FALSE, or null when the rule cannot be decided, such as an unknown type, a
     * missing operand, or an operand that resolves to null. Leaf types resolve the operand first
     * and then compare it with the stored value. COMPOUND recurses into the child clauses, and
     * PROPERTY checks the context's AttributeSource directly.
     */
    public Boolean evaluate(EvalContext context) {
        if (valueType == ValueType.UNKNOWN) {
            Log.warn(TAG, STRINGS[60]);
            return null;
        }

        if (valueType == ValueType.SINGLE ||
            valueType == ValueType.LIST ||
            valueType == ValueType.MAP ||
            valueType == ValueType.SET) {

            if (criterion == null) {
                Log.info(TAG, STRINGS[62]);
                return null;
            }

            // Read before resolving so the criterion decides whether string operands are compared
            // as version numbers or as plain case-insensitive text.
            boolean compareAsVersions = criterion.comparesAsVersions(context);

            Object attributeValue = resolveValue(context);

            // An operand that cannot be resolved leaves the rule undecided rather than false, so
            // NOT_IN_LIST does not turn a missing value into a match.
            if (attributeValue == null) {
                return null;
            }

            if (valueType == ValueType.SINGLE) {
                return evaluateSingle(attributeValue, compareAsVersions);
            }

            if (valueType == ValueType.LIST) {
                return evaluateList(attributeValue, compareAsVersions);
            }

            if (valueType == ValueType.SET) {
                return evaluateSet(attributeValue);
            }

            // MAP is the only remaining value type

            return evaluateMap(attributeValue);
        }

        if (valueType == ValueType.COMPOUND) {
            return evaluateCompound(context);
        }

        if (valueType == ValueType.PROPERTY) {
            return evaluateWith(context.getAttributeSource());
        }

        Log.error(TAG, STRINGS[61] + valueType);
        return null;
    }

    /**
     * The type guard holds an invariant: only evaluate calls this, and only for SINGLE rules.
     */
    private Boolean evaluateSingle(Object left, boolean compareAsVersions) {
        if (valueType != ValueType.SINGLE) {
            throw new IllegalStateException();
        }

        if (left == null) {
            Log.warn(TAG, STRINGS[45]);
            return null;
        }

        return compareValues(left, operator, value, compareAsVersions);
    }

    /**
     * Coerces mixed string and number operands, then dispatches on the left operand's type. For
     * example, 3 against "3.0" becomes 3.0 against 3.0 and EQUALS yields true, while "abc" against
     * 5 keeps a String left and a Number right and yields null. A left operand that is not a
     * String, Number or Boolean also yields null.
     */
    private static Boolean compareValues(Object v1, Operator op, Object v2, boolean compareAsVersions) {
        if (v1 == null) {
            return null;
        }

        // If the variable is a number but the rule operand is a string, try converting the
        // operand to a number.

        if (v1 instanceof Number && v2 instanceof String) {
            // If the string is not numeric, v2 stays a String and the Number branch below returns
            // null for the type mismatch.
            try {
                v2 = Double.valueOf((String) v2);
            } catch (NumberFormatException ignored) { }
        }

        // Conversely, if the variable is a string but the rule operand is a number, try
        // converting the variable to a number.

        if (v1 instanceof String && v2 instanceof Number) {
            try {
                v1 = Double.valueOf((String) v1);
            } catch (NumberFormatException ignored) { }
        }

        if (v1 instanceof String) {
            if (v2 == null) {
                Log.info(TAG, STRINGS[21]);
                return null;
            }

            if (!(v2 instanceof String)) {
                Log.info(TAG, STRINGS[23] + v2 + STRINGS[26] + v2.getClass() + STRINGS[30]);
                return null;
            }

            return compareStrings((String) v1, op, (String) v2, compareAsVersions);
        }

        if (v1 instanceof Number) {
            if (v2 == null) {
                Log.info(TAG, STRINGS[22]);
                return null;
            }

            if (!(v2 instanceof Number)) {
                Log.info(TAG, STRINGS[29] + v2 + STRINGS[20] + v2.getClass() + STRINGS[28]);
                return null;
            }

            return compareDoubles(((Number) v1).doubleValue(), op, ((Number) v2).doubleValue());
        }

        // IS_TRUE with no configured value returns the Boolean operand itself. With a configured
        // value, IS_TRUE goes on to compareBooleans, which supports only EQUALS and so yields
        // null.
        if (v1 instanceof Boolean && v2 == null) {
            if (op == Operator.IS_TRUE) {
                return (Boolean) v1;
            }
        }

        if (!(v1 instanceof Boolean)) {
            return null;
        }
        if (!(v2 instanceof String)) {
            return null;
        }

        String rawValue = (String) v2;
        boolean value;

        // Only the two exact texts at STRINGS[27] and STRINGS[25] are accepted as true and false.
        // Any other string makes the rule undecided.
        if (rawValue.equals(STRINGS[27])) {
            value = true;
        } else if (rawValue.equals(STRINGS[25])) {
            value = false;
        } else {
            Log.info(TAG, STRINGS[24] + v2);
            return null;
        }

        return compareBooleans((Boolean) v1, op, value);
    }

    private static Boolean compareBooleans(boolean v1, Operator op, boolean v2) {
        boolean result;

        Log.verbose(TAG, STRINGS[18] + operatorName(op) + STRINGS[16] + v1 + STRINGS[17] + v2);

        // EQUALS is the only operator supported for booleans. Any other operator is logged and
        // returns null.
        switch (op) {
            case EQUALS:
                result = (v1 == v2);
                break;

            default:
                Log.info(TAG, STRINGS[19] + op);
                return null;
        }

        return result;
    }

    private static Boolean compareDoubles(double v1, Operator op, double v2) {
        // Tolerance for floating-point error. With it, 1.0 EQUALS 1.000000001 is true, since their
        // difference of 1e-9 is below 1e-8, and 1.0 GREATER_THAN 1.000000001 is false.
        double epsilon = 0.00000001;
        boolean result;

        // Values closer than epsilon are treated as equal.

        Log.verbose(TAG, STRINGS[5] + operatorName(op) + STRINGS[4] + v1 + STRINGS[3] + v2);

        switch (op) {
            case EQUALS:
                result = (Math.abs(v1 - v2) < epsilon);
                break;

            case NOT_EQUALS:
                result = (Math.abs(v1 - v2) > epsilon);
                break;

            case GREATER_THAN:
                result = (v1 - v2) > epsilon;
                break;

            case GREATER_THAN_OR_EQUAL:
                // GREATER_THAN_OR_EQUAL admits values up to epsilon below v2, so values that
                // EQUALS would accept also pass this test.
                result = (v1 - v2) > -epsilon;
                break;

            case LESS_THAN:
                result = (v1 - v2) < -epsilon;
                break;

            case LESS_THAN_OR_EQUAL:
                result = (v1 - v2) < epsilon;
                break;

            default:
                return null;
        }

        return result;
    }

    private static Boolean compareStrings(String v1, Operator op, String v2, boolean compareAsVersions) {
        Log.verbose(TAG, STRINGS[10] + operatorName(op) + STRINGS[11] + v1 + STRINGS[9] + v2);

        // The regex operators are handled before the version check, so they work whichever
        // comparison mode the criterion asks for.
        if (op == Operator.MATCHES_REGEX) {
            return matchesRegex(v1, v2);
        }

        if (op == Operator.NOT_MATCHES_REGEX) {
            Boolean result = matchesRegex(v1, v2);

            if (result == null) {
                return null;
            }

            return !result;
        }

        // Plain text supports only equality, compared after toLowerCase. Ordering operators return
        // null unless the criterion compares as versions.
        if (!compareAsVersions) {
            if (op == Operator.EQUALS) {
                return v1.toLowerCase().equals(v2.toLowerCase());
            }
            if (op == Operator.NOT_EQUALS) {
                return !v1.toLowerCase().equals(v2.toLowerCase());
            }
            return null;
        }

        // compareVersions can throw NumberFormatException when a matched token does not fit in an
        // int, and that makes the rule undecided instead of failing evaluation.
        try {
            if (op == Operator.EQUALS) {
                return compareVersions(v1, v2) == 0;
            }

            if (op == Operator.NOT_EQUALS) {
                return compareVersions(v1, v2) != 0;
            }

            if (op == Operator.GREATER_THAN) {
                return compareVersions(v1, v2) > 0;
            }

            if (op == Operator.GREATER_THAN_OR_EQUAL) {
                return compareVersions(v1, v2) >= 0;
            }

            if (op == Operator.LESS_THAN) {
                return compareVersions(v1, v2) < 0;
            }

            if (op == Operator.LESS_THAN_OR_EQUAL) {
                return compareVersions(v1, v2) <= 0;
            }

            // Regex operators are handled above

            return null;
        } catch (NumberFormatException e) {
            Log.error(TAG, STRINGS[12], e);
            return null;
        }
    }

    /**
     * Compiles the pattern on every call, without caching. An invalid pattern yields null, which
     * NOT_MATCHES_REGEX passes on rather than negating.
     */
    private static Boolean matchesRegex(String attribute, String pattern) {
        Pattern compiledPattern;

        try {
            compiledPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        } catch (PatternSyntaxException e) {
            Log.error(TAG, STRINGS[15] + pattern);
            return null;
        }

        // matches() requires the whole attribute to fit the pattern, ignoring case. A pattern that
        // fits only part of the text does not count.
        return compiledPattern.matcher(attribute).matches();
    }

    /**
     * Walks compound clauses depth first and skips null ones. Every other condition contributes
     * the URL built by resolveAttribute, and a null or empty result is left out. A COMPOUND rule
     * with a null value falls through and is treated like a leaf.
     */
    private void collectKeys(Set<String> keys, EvalContext context) {
        if (value != null && valueType == ValueType.COMPOUND) {
            List<Condition> compound = (List<Condition>) value;
            for (Condition condition : compound) {
                if (condition != null) {
                    condition.collectKeys(keys, context);
                }
            }

            return;
        }

        String key = resolveAttribute(context);

        if (key == null || "".compareTo(key) == 0) {
            return;
        }

        keys.add(key);
    }

    /**
     * Only AttributeCriterion operands produce a key. Their key names a URL template in the
     * config, which is filled from the context properties and tagged with the context index. A key
     * missing from the config raises ConfigParseException, so referencedKeys can fail for a
     * misconfigured rule.
     */
    private String resolveAttribute(EvalContext context) {
        try {
            if (!(criterion instanceof AttributeCriterion)) {
                return null;
            }

            String key = ((AttributeCriterion) criterion).key;
            String template = null;

            if (key != null) {
                template = context.getConfig().getAttributes().get(key);
            }

            if (template == null) {
                throw new ConfigParseException(STRINGS[85]);
            }

            return buildUrl(template, context.getProperties(), context.getIndex());
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns null when a template placeholder has no property. An unparseable filled URL raises
     * MalformedURLException through sneakyThrow.
     */
    public static String buildUrl(String template, Map<String, Object> properties, int index) throws MalformedURLException, UnsupportedEncodingException {
        try {
            String mustachedUrl = fillTemplate(template, properties);

            if (mustachedUrl == null) {
                return null;
            }

            URL url = new URL(mustachedUrl);

            // The context index is appended as a query value under the name at STRINGS[80], so the
            // same template yields a distinct URL for each index.
            return appendQuery(url, STRINGS[80], Integer.toString(index)).toString();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * May return null.
     */
    static String fillTemplate(String template, Map<String, Object> properties) {
        // Each match of the pattern at STRINGS[79] is replaced by the URL-encoded value of the
        // property named by its first group. The matcher is rebuilt over the new string, with its
        // region starting just after the inserted text, so the inserted value is never scanned
        // again. Any placeholder without a property makes the whole result null.
        try {
            Pattern pattern = Pattern.compile(STRINGS[79]);
            Matcher matcher = pattern.matcher(template);
            String ongoingTemplate = template;

            while (matcher.find()) {
                Object attribute = properties.get(matcher.group(1));
                if (attribute == null) {
                    return null;
                }
                String filledTemplate = URLEncoder.encode(attribute.toString(), STRINGS[78]);
                ongoingTemplate = matcher.replaceFirst(filledTemplate);
                // The match start is the same in the old and new strings because only text after
                // it changed. Adding the inserted length moves the scan past the value.
                int regionStart = matcher.start(0) + filledTemplate.length();
                matcher = pattern.matcher(ongoingTemplate);
                matcher.region(regionStart, ongoingTemplate.length());
            }

            return ongoingTemplate;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    static URL appendQuery(URL url, String key, String value) {
        try {
            String query = url.getQuery();
            String mark = "";

            if (query == null || query.length() == 0) {
                mark = "";
            }

            // Both parts are URL-encoded with the charset named at STRINGS[83] and STRINGS[84] and
            // appended to the full URL text.
            String keyAndValue = mark + URLEncoder.encode(key.toString(), STRINGS[83]) + "" +
                    URLEncoder.encode(value.toString(), STRINGS[84]);

            return new URL(url.toString() + keyAndValue);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns a fresh set on each call, so callers may change it. Duplicate URLs from different
     * clauses collapse into one entry.
     */
    public Set<String> referencedKeys(EvalContext context) {
        Set<String> keys = new HashSet<>();
        collectKeys(keys, context);
        return keys;
    }

    /**
     * Walks both strings token by token, taking each successive match of numberPattern as an int.
     * When one string runs out first, its tokens count as 0, so tokens 1,2 and 1,2,0 compare
     * equal. The first differing pair decides the result, so tokens 1,2 against 1,10 give -1 at
     * the second step. Returns -1, 0 or 1.
     */
    static int compareVersions(String v1, String v2) {
        boolean more1 = true;
        boolean more2 = true;

        Matcher matcher1 = numberPattern.matcher(v1);
        Matcher matcher2 = numberPattern.matcher(v2);

        // The loop continues while either string still has tokens. When both run out with no
        // difference, the last pass compares 0 with 0 and the loop ends.
        while (more1 || more2) {
            int i1 = 0;
            int i2 = 0;

            more1 = matcher1.find();
            if (more1) {
                i1 = Integer.parseInt(matcher1.group());
            }
            more2 = matcher2.find();
            if (more2) {
                i2 = Integer.parseInt(matcher2.group());
            }

            if (i1 < i2) {
                return -1;
            }

            if (i1 > i2) {
                return 1;
            }
        }

        return 0;
    }

    /**
     * Evaluates IN_LIST and NOT_IN_LIST. A definite match anywhere gives a found result even after
     * null or undecidable candidates. Without a match, any such candidate makes the result null,
     * so [null, "b"] with "a" is undecided, while [null, "a"] with "a" is found.
     */
    private Boolean evaluateList(Object left, boolean compareAsVersions) {
        if (valueType != ValueType.LIST) {
            throw new IllegalStateException();
        }
        if (value == null) {
            return null;
        }

        List list = (List) value;
        // Starts as FALSE and is set to null by an undecidable candidate. Only a later match can
        // set it to TRUE again.
        Boolean foundTarget = false;

        if (left == null) {
            Log.warn(TAG, STRINGS[38]);
            return null;
        }

        Log.verbose(TAG, STRINGS[42] + operatorName(operator) + STRINGS[37] + left + STRINGS[44] + list);

        for (Object candidate : list) {
            if (candidate == null) {
                foundTarget = null;
                Log.verbose(TAG, STRINGS[43] + left + STRINGS[41]);
                continue;
            }

            // If the variable value and one of the array operands are equal, accept
            // the match without further testing.

            if (left.equals(candidate)) {
                // A plain equals match ends the search early. Mixed types such as Integer 1 and
                // Double 1.0 fail equals and reach the coercing compareValues below instead.
                foundTarget = true;
                Log.verbose(TAG, STRINGS[39] + left + STRINGS[40] + candidate);
                break;
            }

            Boolean match = compareValues(left, Operator.EQUALS, candidate, compareAsVersions);

            if (match == null) {
                foundTarget = null;
                continue;
            }

            if (match) {
                foundTarget = true;
                break;
            }
        }

        if (foundTarget == null) {
            return null;
        }

        // NOT_IN_LIST negates only a decided result, so an undecided search stays null instead of
        // turning into true.
        if (operator == Operator.NOT_IN_LIST) {
            return !foundTarget;
        }
        if (operator == Operator.IN_LIST) {
            return foundTarget;
        }

        return null;
    }

    /**
     * INTERSECTS is true when the resolved set and the configured set share at least one element
     * by equals. An empty set on either side gives false.
     */
    private Boolean evaluateSet(Object left) {
        if (valueType != ValueType.SET) {
            throw new IllegalStateException();
        }
        if (value == null) {
            return null;
        }

        Set<Object> set = (Set<Object>) value;
        if (left == null) {
            Log.warn(TAG, STRINGS[49]);
            return null;
        }

        Log.verbose(TAG, STRINGS[50] + operatorName(operator) + STRINGS[52] + left + STRINGS[51] + set);

        // The criterion must resolve a Set for SET rules. Copying the configured set before
        // retainAll keeps the unmodifiable value untouched.
        Set<Object> leftSet = (Set<Object>) left;
        Set<Object> shared = new HashSet<>(set);
        shared.retainAll(leftSet);
        return new Boolean(!shared.isEmpty());
    }

    private Boolean evaluateMap(Object left) {
        if (valueType != ValueType.MAP) {
            throw new IllegalStateException();
        }
        if (operator != Operator.SUBSET_OF) {
            Log.info(TAG, STRINGS[57] + operator);
            return null;
        }
        if (value == null) {
            return null;
        }

        Map<String, Object> subset = (Map<String, Object>) value;
        // The resolved operand is taken as a list of maps. The rule holds when
        // ValueMap.countMatches returns a non-negative count for any one of them.
        List<Map<String, Object>> supersets = (List<Map<String, Object>>) left;
        if (left == null) {
            Log.warn(TAG, STRINGS[59]);
            return null;
        }

        Log.verbose(TAG, STRINGS[55] + operatorName(operator) + STRINGS[56] + left + STRINGS[58] + subset);

        ValueMap subsetValues = new ValueMap(subset);
        for (Map<String, Object> superset : supersets) {
            if (subsetValues.countMatches(new ValueMap(superset), new FallbackValues()) >= 0) {
                return true;
            }
        }
        // An empty superset list, or one where no map gives a non-negative count, yields false
        // rather than null.
        return false;
    }

    /**
     * Applies three-valued logic to the child clauses. Null clauses and null results count as
     * undecided, and an empty list is always undecided.
     */
    private Boolean evaluateCompound(EvalContext context) {
        if (valueType != ValueType.COMPOUND) {
            throw new IllegalStateException();
        }
        if (value == null) {
            return null;
        }

        List<Condition> compound = (List<Condition>) value;
        if (compound.size() < 1) {
            Log.debug(TAG, STRINGS[89]);
            return null;
        }

        // FALSE ends AND at once, so [true, null, false] gives false. Without a false clause, any
        // undecided one gives null, so [true, null] gives null.
        if (operator == Operator.AND) {
            Boolean result = Boolean.TRUE;

            for (Condition clause : compound) {
                if (clause == null) {
                    result = null;
                    continue;
                }

                Boolean clauseResult = clause.evaluate(context);

                if (clauseResult == null) {
                    result = null;
                    continue;
                }

                if (!clauseResult) {
                    return Boolean.FALSE;
                }
            }

            return result;
        }

        // OR mirrors AND: TRUE ends the loop at once, otherwise any undecided clause gives null,
        // and only all-false gives false.
        if (operator == Operator.OR) {
            Boolean result = Boolean.FALSE;

            for (Condition clause : compound) {
                if (clause == null) {
                    result = null;
                    continue;
                }

                Boolean clauseResult = clause.evaluate(context);

                if (clauseResult == null) {
                    result = null;
                    continue;
                }

                if (clauseResult) {
                    return Boolean.TRUE;
                }
            }

            return result;
        }

        // NOT requires exactly one clause and keeps undecided as null instead of inverting it.
        if (operator == Operator.NOT) {
            if (compound.size() != 1) {
                Log.error(TAG, STRINGS[88]);
                return null;
            }

            Condition onlyClause = compound.get(0);

            if (onlyClause == null) {
                return null;
            }

            Boolean result = onlyClause.evaluate(context);

            if (result == null) {
                return null;
            }

            return !result;
        }

        // These operators ask only whether the single clause is decided. A null clause or null
        // result counts as undecided, and either TRUE or FALSE counts as determined.
        if (operator == Operator.IS_UNDETERMINED || operator == Operator.IS_DETERMINED) {
            if (compound.size() != 1) {
                Log.error(TAG, STRINGS[86] + operatorName(operator) + STRINGS[87]);
                return null;
            }

            Condition onlyClause = compound.get(0);

            if (onlyClause == null) {
                return operator == Operator.IS_UNDETERMINED;
            }

            Boolean result = onlyClause.evaluate(context);

            if (result == null) {
                return operator == Operator.IS_UNDETERMINED;
            }

            return operator != Operator.IS_UNDETERMINED;
        }

        return null;
    }

    /**
     * PROPERTY rules use the stored String value as the key or operator name to check. When the
     * value is not a String, the absence operators return true and the presence operators return
     * false, as if the key were missing.
     */
    private Boolean evaluateWith(AttributeSource attribs) {
        if (value != null && value instanceof String) {
            if (operator == Operator.VALUE_MISSING) {
                return lookup((String) value, attribs) == null;
            }
            if (operator == Operator.VALUE_PRESENT) {
                return lookup((String) value, attribs) != null;
            }
            if (operator == Operator.HAS_KEY) {
                return hasKey((String) value, attribs);
            }
            if (operator == Operator.LACKS_KEY) {
                return !hasKey((String) value, attribs);
            }
            if (operator == Operator.IS_KNOWN_OPERATOR) {
                // IS_KNOWN_OPERATOR checks whether the stored text parses as an operator name, not
                // whether the attributes contain it.
                return parseOperator((String) value) != Operator.UNKNOWN;
            }
            if (operator == Operator.IS_UNKNOWN_OPERATOR) {
                return parseOperator((String) value) == Operator.UNKNOWN;
            }
            Log.info(TAG, STRINGS[82] + operatorName(operator));
            return null;
        }

        if (operator == Operator.VALUE_MISSING ||
                operator == Operator.LACKS_KEY ||
                operator == Operator.IS_UNKNOWN_OPERATOR) {
            return true;
        }
        if (operator == Operator.VALUE_PRESENT ||
                operator == Operator.HAS_KEY ||
                operator == Operator.IS_KNOWN_OPERATOR) {
            return false;
        }

        Log.info(TAG, STRINGS[81] + operatorName(operator));
        return null;
    }

    /**
     * May return null.
     */
    private Object resolveValue(EvalContext context) {
        // Only the four leaf types have an operand to resolve. Callers must filter by type first,
        // because the other types throw IllegalStateException.
        if (valueType == ValueType.SINGLE || valueType == ValueType.LIST || valueType == ValueType.MAP || valueType == ValueType.SET) {
            if (criterion == null) {
                return null;
            }
            Object attribute = criterion.resolve(context);
            if (attribute == null) {
                // A failed resolution releases the criterion before returning null.
                criterion.release();
            }
            return attribute;
        }
        throw new IllegalStateException(STRINGS[48]);
    }

    /**
     * Returns null both for an absent key and for a present key whose value is null. The hasKey
     * check runs first so that an absent key does not reach attribs.get.
     */
    private static Object lookup(String key, AttributeSource attribs) {
        if (!hasKey(key, attribs)) {
            return null;
        }

        // A failure to resolve the attribute is treated as a missing attribute.

        try {
            // A RuntimeException from the source is logged and treated as a missing value, so
            // VALUE_MISSING then reports true.
            Object value = attribs.get(key);

            if (value == null) {
                Log.debug(TAG, STRINGS[8] + key);
            }

            return value;
        } catch (RuntimeException e) {
            Log.error(TAG, STRINGS[6] + key, e);
            Log.debug(TAG, STRINGS[7] + key);
            return null;
        }
    }

    /**
     * Logs at debug level whenever the key is absent, so each failed lookup leaves a trace.
     */
    private static boolean hasKey(String key, AttributeSource attribs) {
        boolean result = attribs.contains(key);

        if (!result) {
            Log.debug(TAG, STRINGS[53] + key + STRINGS[54]);
        }

        return result;
    }

    /**
     * Unrecognised names give Operator.UNKNOWN, which typeOf maps to ValueType.UNKNOWN, so such
     * rules are kept but never decided.
     */
    static Operator parseOperator(String name) {
        Operator op = Operator.fromString(name);

        if (op == Operator.UNKNOWN) {
            Log.info(TAG, STRINGS[1] + name + STRINGS[2]);
        }

        return op;
    }

    /**
     * Logs when given Operator.UNKNOWN but still returns its toString, so toJson writes that name
     * back out.
     */
    static String operatorName(Operator operator) {
        if (operator == Operator.UNKNOWN) {
            Log.info(TAG, STRINGS[47] + operator + STRINGS[46]);
        }
        return operator.toString();
    }

    /**
     * Any operator missing from the table, Operator.UNKNOWN among them, becomes ValueType.UNKNOWN.
     */
    static ValueType typeOf(Operator operator) {
        if (valueTypesByOperator.containsKey(operator)) {
            return valueTypesByOperator.get(operator);
        }
        Log.info(TAG, STRINGS[13] + operator + STRINGS[14]);
        return ValueType.UNKNOWN;
    }

    /**
     * Filled by the static block below during class initialization, before parse can call typeOf
     * from outside the class. Adding an operator requires an entry here, or its rules fall to
     * ValueType.UNKNOWN.
     */
    private final static Map<Operator, ValueType> valueTypesByOperator = new HashMap<>();

    static {
        valueTypesByOperator.put(Operator.EQUALS, ValueType.SINGLE);
        valueTypesByOperator.put(Operator.NOT_EQUALS, ValueType.SINGLE);
        valueTypesByOperator.put(Operator.MATCHES_REGEX, ValueType.SINGLE);
        valueTypesByOperator.put(Operator.NOT_MATCHES_REGEX, ValueType.SINGLE);
        valueTypesByOperator.put(Operator.GREATER_THAN, ValueType.SINGLE);
        valueTypesByOperator.put(Operator.GREATER_THAN_OR_EQUAL, ValueType.SINGLE);
        valueTypesByOperator.put(Operator.LESS_THAN, ValueType.SINGLE);
        valueTypesByOperator.put(Operator.LESS_THAN_OR_EQUAL, ValueType.SINGLE);
        valueTypesByOperator.put(Operator.IS_TRUE, ValueType.SINGLE);
        valueTypesByOperator.put(Operator.SUBSET_OF, ValueType.MAP);
        valueTypesByOperator.put(Operator.IN_LIST, ValueType.LIST);
        valueTypesByOperator.put(Operator.NOT_IN_LIST, ValueType.LIST);
        valueTypesByOperator.put(Operator.INTERSECTS, ValueType.SET);
        valueTypesByOperator.put(Operator.AND, ValueType.COMPOUND);
        valueTypesByOperator.put(Operator.OR, ValueType.COMPOUND);
        valueTypesByOperator.put(Operator.NOT, ValueType.COMPOUND);
        valueTypesByOperator.put(Operator.IS_UNDETERMINED, ValueType.COMPOUND);
        valueTypesByOperator.put(Operator.IS_DETERMINED, ValueType.COMPOUND);
        valueTypesByOperator.put(Operator.VALUE_MISSING, ValueType.PROPERTY);
        valueTypesByOperator.put(Operator.VALUE_PRESENT, ValueType.PROPERTY);
        valueTypesByOperator.put(Operator.HAS_KEY, ValueType.PROPERTY);
        valueTypesByOperator.put(Operator.LACKS_KEY, ValueType.PROPERTY);
        valueTypesByOperator.put(Operator.IS_KNOWN_OPERATOR, ValueType.PROPERTY);
        valueTypesByOperator.put(Operator.IS_UNKNOWN_OPERATOR, ValueType.PROPERTY);
    }

    /**
     * Compiled once, and compareVersions takes each match of this pattern as one numeric token.
     */
    private final static Pattern numberPattern = Pattern.compile(decode(""));

    // Each character is XORed with a five-value repeating key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends only on the position modulo 5, so position 7 uses the key for 7 % 5
            // = 2.
            switch (i % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the JVM's shared canonical instance for equal text.
        return new String(chars).intern();
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Never returns normally. The RuntimeException return type only lets callers write throw
        // sneakyThrow(t) to end their method. Because the cast to T is erased, checked exceptions
        // such as JSONException pass through unwrapped.
        throw (T) thrown;
    }
}
