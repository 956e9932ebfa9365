/*
 * Checks how a Condition evaluates to TRUE, FALSE or null (undetermined) against one fixed
 * EvalContext, for every operator and kind of value, and also covers compound logic, the
 * app-config operators, filtering, key scanning and Config equality. The helpers build each
 * Condition the way parsing would and evaluate it against CONTEXT. The value type comes from
 * Condition.typeOf of the operator. CONTEXT holds user attributes, device properties, one constant
 * flag, two override maps and the SETTINGS source. Every test only reads these static fixtures, so
 * the tests do not depend on each other.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Targeting rules: each operator on each kind of value, with the three results (true, false, null = undetermined).
 * Conditions are built in memory, as the parsed form of a rule would be.
 */
@RunWith(RobolectricTestRunner.class)
public class ConditionTest {
    /**
     * T and F are Boolean objects so that assertEquals compares the boxed result; undetermined
     * results are checked with assertNull instead.
     */
    private static final Boolean T = Boolean.TRUE;
    private static final Boolean F = Boolean.FALSE;

    /** app config values for the property operators: a lookup of "boom" fails */
    private static final AttributeSource SETTINGS = new AttributeSource() {
        @Override
        public Object get(String key) {
            // A lookup of "boom" throws, so the property tests can show that a failing lookup
            // counts as a missing value.
            if ("boom".equals(key)) {
                throw new IllegalStateException(key);
            }
            // "nullValued" is contained but maps to null, which makes HAS_KEY true while
            // VALUE_PRESENT is false; every other key yields "v".
            return "nullValued".equals(key) ? null : "v";
        }

        @Override
        public boolean contains(String key) {
            // Only these three keys are contained, so "absent" lacks the key even though get would
            // still return "v" for it.
            return "k".equals(key) || "nullValued".equals(key) || "boom".equals(key);
        }
    };

    /**
     * The first override holds plan=silver and the second holds plan=gold and n=1 as an Integer;
     * SUBSET_OF needs every key to match within one map, so {plan: gold, n: "1"} matches only the
     * second.
     */
    private static final EvalContext CONTEXT = context(overrides(map("plan", "silver"), map("plan", "gold", "n", 1)));

    /**
     * Arguments alternate key, value; an odd count throws on i + 1, and a repeated key keeps its
     * last value.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @SafeVarargs
    private static List<Map<String, Object>> overrides(Map<String, Object>... maps) {
        return Arrays.asList(maps);
    }

    private static Set<Object> set(Object... values) {
        return new HashSet<Object>(Arrays.asList(values));
    }

    private static EvalContext context(List<Map<String, Object>> overrides) {
        // "plan" is "Gold" with a capital letter so the string tests show that case is ignored;
        // "code" is the numeric string "42"; "list" is a List, a kind of value no operator
        // compares.
        Map<String, Object> attributes = map("plan", "Gold", "visits", 12, "score", 4.5, "beta", true, "off", false,
                "code", "42", "word", "abc", "tags", set("a", "b"), "list", Arrays.asList(1));
        // apiLevel and osVersion exist only as properties, so only a ParameterCriterion reaches
        // them; featureOn exists only as a flag, reached by ConstantCriterion.
        Map<String, Object> properties = map("apiLevel", 35, "osVersion", "9.1");
        Map<String, Boolean> flags = Collections.singletonMap("featureOn", true);
        // The empty group map is why the AttributeCriterion("group") rule further down stays
        // undetermined.
        return new EvalContext(SETTINGS, attributes, properties, flags, overrides,
                Collections.<String, Set<String>>emptyMap(), Config.DEFAULT, 0);
    }

    /** a condition as parsing builds it: the operator decides the kind of value */
    private static Condition rule(Criterion operand, Operator operator, Object value) {
        // The type always follows from the operator here, so tests that need a mismatched type,
        // such as MAP with EQUALS, construct the Condition directly.
        return new Condition(Condition.typeOf(operator), operand, operator, value, null);
    }

    private static Condition attr(String name, Operator operator, Object value) {
        return rule(new ExpressionCriterion(name), operator, value);
    }

    private static Condition all(Operator operator, Condition... clauses) {
        // A compound has no operand and carries its clauses as the value; a null clause stays in
        // the list as a null element.
        return rule(null, operator, Arrays.asList(clauses));
    }

    private static Boolean eval(Condition condition) {
        return condition.evaluate(CONTEXT);
    }

    private static Boolean attribute(String name, Operator operator, Object value) {
        return eval(attr(name, operator, value));
    }

    @Test
    public void numbersCompareWithinEpsilonAndReadNumericStrings() {
        assertEquals(T, attribute("visits", Operator.EQUALS, 12));
        // 12.000000001 differs from 12 by 1e-9, which is inside the comparison tolerance, so
        // EQUALS is true and NOT_EQUALS is false.
        assertEquals(T, attribute("visits", Operator.EQUALS, 12.000000001));
        assertEquals(F, attribute("visits", Operator.NOT_EQUALS, 12.000000001));
        assertEquals(T, attribute("visits", Operator.NOT_EQUALS, 13));
        // At equal values the strict operators are false and the inclusive ones are true; this is
        // the boundary of each.
        assertEquals(F, attribute("visits", Operator.GREATER_THAN, 12));
        assertEquals(T, attribute("visits", Operator.GREATER_THAN_OR_EQUAL, 12));
        assertEquals(F, attribute("visits", Operator.LESS_THAN, 12));
        assertEquals(T, attribute("visits", Operator.LESS_THAN_OR_EQUAL, 12));
        assertEquals(T, attribute("score", Operator.GREATER_THAN, 4.4));
        assertEquals(F, attribute("score", Operator.GREATER_THAN_OR_EQUAL, 4.6));
        assertEquals(T, attribute("score", Operator.LESS_THAN, 4.6));
        assertEquals(F, attribute("score", Operator.LESS_THAN_OR_EQUAL, 4.4));
        // a numeric string on either side is read as a number
        assertEquals(T, attribute("visits", Operator.EQUALS, "12"));
        // "code" is "42" and is read as 42, and 42 > 41.
        assertEquals(T, attribute("code", Operator.GREATER_THAN, 41));
        // what does not read as a number stays undetermined, as does an operator numbers do not have
        assertNull(attribute("visits", Operator.EQUALS, "twelve"));
        // "abc" does not read as a number, so it cannot be compared with 42.
        assertNull(attribute("word", Operator.EQUALS, 42));
        assertNull(attribute("visits", Operator.MATCHES_REGEX, 12));
    }

    @Test
    public void stringsCompareIgnoringCaseAndMatchWholeRegexes() {
        assertEquals(T, attribute("plan", Operator.EQUALS, "gOLD"));
        assertEquals(F, attribute("plan", Operator.NOT_EQUALS, "gold"));
        assertEquals(T, attribute("plan", Operator.NOT_EQUALS, "silver"));
        assertEquals(F, attribute("plan", Operator.EQUALS, "silver"));
        // user attributes are not versions: no order
        assertNull(attribute("plan", Operator.GREATER_THAN, "a"));
        // "g.l." must cover all of "Gold", ignoring case; "ol" covers only part of it, so the next
        // check is false.
        assertEquals(T, attribute("plan", Operator.MATCHES_REGEX, "g.l."));
        assertEquals(F, attribute("plan", Operator.MATCHES_REGEX, "ol"));
        assertEquals(T, attribute("plan", Operator.NOT_MATCHES_REGEX, "silver|bronze"));
        assertEquals(F, attribute("plan", Operator.NOT_MATCHES_REGEX, "GOLD"));
        // The invalid pattern "[" gives null for both regex operators rather than throwing.
        assertNull(attribute("plan", Operator.MATCHES_REGEX, "["));
        assertNull(attribute("plan", Operator.NOT_MATCHES_REGEX, "["));
        assertNull(attribute("plan", Operator.EQUALS, null));
        // device properties compare as versions; a regex still applies to them
        assertEquals(T, eval(rule(new ParameterCriterion("osVersion"), Operator.MATCHES_REGEX, "9\\..*")));
    }

    @Test
    public void booleansAnswerIsTrueAndNoOrder() {
        assertEquals(T, attribute("beta", Operator.IS_TRUE, null));
        assertEquals(F, attribute("off", Operator.IS_TRUE, null));
        // IS_TRUE takes no value; on a String attribute it is undetermined rather than false.
        assertNull(attribute("plan", Operator.IS_TRUE, null));
        assertNull(attribute("beta", Operator.EQUALS, "maybe"));
        assertNull(attribute("beta", Operator.EQUALS, 1));
    }

    @Test
    public void operandsReadTheirOwnSourceAndMissingMeansUndetermined() {
        assertEquals(T, eval(rule(new ParameterCriterion("apiLevel"), Operator.GREATER_THAN_OR_EQUAL, 30)));
        // The same name read through ExpressionCriterion looks in the attributes, where apiLevel
        // is absent.
        assertNull(attribute("apiLevel", Operator.GREATER_THAN_OR_EQUAL, 30));
        assertEquals(T, eval(rule(new ConstantCriterion("featureOn"), Operator.IS_TRUE, null)));
        // "plan" is not a flag, so the constant operand is missing.
        assertNull(eval(rule(new ConstantCriterion("plan"), Operator.EQUALS, "gold")));
        assertNull(attribute("missing", Operator.EQUALS, "x"));
        // A missing value makes NOT_EQUALS undetermined too, not true.
        assertNull(attribute("missing", Operator.NOT_EQUALS, "x"));
        // a value of a kind no operator compares
        assertNull(attribute("list", Operator.EQUALS, "1"));
        // a rule without an operand, and an operator this SDK does not know
        assertNull(eval(rule(null, Operator.EQUALS, "gold")));
        // Operator names are case-sensitive: the lower-case "equals" parses to UNKNOWN.
        Operator unknown = Condition.parseOperator("equals");
        assertEquals(Operator.UNKNOWN, unknown);
        assertNull(attribute("plan", unknown, "gold"));
        // remote groups are looked up only once some were fetched
        assertNull(eval(rule(new AttributeCriterion("group"), Operator.INTERSECTS, set("a"))));
    }

    @Test
    public void listMembershipIsUndeterminedOnlyWithoutAMatch() {
        // Each element is compared as EQUALS would, so "GOLD" matches "Gold".
        assertEquals(T, attribute("plan", Operator.IN_LIST, Arrays.asList("silver", "GOLD")));
        assertEquals(F, attribute("plan", Operator.NOT_IN_LIST, Arrays.asList("silver", "GOLD")));
        assertEquals(F, attribute("plan", Operator.IN_LIST, Arrays.asList("silver")));
        assertEquals(T, attribute("plan", Operator.NOT_IN_LIST, Arrays.asList("silver")));
        // The element "12" reads as the number 12 and matches visits.
        assertEquals(T, attribute("visits", Operator.IN_LIST, Arrays.asList(13, "12")));
        // an element that cannot be compared leaves the answer open, unless another one matches
        assertEquals(T, attribute("plan", Operator.IN_LIST, Arrays.asList(null, "gold")));
        assertEquals(T, attribute("plan", Operator.IN_LIST, Arrays.asList(7, "gold")));
        // No element matches, and the null one cannot be compared, so the answer stays open; the
        // same holds for 7 under NOT_IN_LIST.
        assertNull(attribute("plan", Operator.IN_LIST, Arrays.asList("silver", null)));
        assertNull(attribute("plan", Operator.NOT_IN_LIST, Arrays.asList(7, "silver")));
        assertNull(attribute("plan", Operator.IN_LIST, null));
        assertNull(attribute("missing", Operator.IN_LIST, Arrays.asList("gold")));
    }

    @Test
    public void setsIntersectAndMapsAreSubsetsOfAnOverride() {
        // {a, b} and {b, c} share b.
        assertEquals(T, attribute("tags", Operator.INTERSECTS, set("b", "c")));
        assertEquals(F, attribute("tags", Operator.INTERSECTS, set("c")));
        assertNull(attribute("missing", Operator.INTERSECTS, set("a")));
        assertNull(attribute("tags", Operator.INTERSECTS, null));

        Criterion overrides = new RemoteCriterion("overrides", null);
        // This operand reads the override maps; {plan: gold} is contained in the second map.
        assertEquals(T, eval(rule(overrides, Operator.SUBSET_OF, map("plan", "gold"))));
        // values match by their string form, and every key must match in the same override
        assertEquals(T, eval(rule(overrides, Operator.SUBSET_OF, map("plan", "gold", "n", "1"))));
        // plan=silver is in the first map, but n is only in the second, so no single map holds
        // both.
        assertEquals(F, eval(rule(overrides, Operator.SUBSET_OF, map("plan", "silver", "n", "1"))));
        assertEquals(F, eval(rule(overrides, Operator.SUBSET_OF, map("other", "x"))));
        // With no overrides at all the answer is FALSE, not undetermined.
        assertEquals(F, rule(overrides, Operator.SUBSET_OF, map("plan", "gold"))
                .evaluate(context(new ArrayList<Map<String, Object>>())));
        assertNull(eval(rule(overrides, Operator.SUBSET_OF, null)));
        assertNull(eval(new Condition(ValueType.MAP, overrides, Operator.EQUALS, map("plan", "gold"), null)));
    }

    @Test
    public void compoundsFollowThreeValuedLogic() {
        Condition yes = attr("plan", Operator.EQUALS, "gold");
        Condition no = attr("plan", Operator.EQUALS, "silver");
        Condition open = attr("missing", Operator.EQUALS, "x");

        // For AND, a FALSE clause decides even beside an open one; for OR, a TRUE clause does.
        // Otherwise an open or null clause makes the result null.
        assertEquals(T, eval(all(Operator.AND, yes, yes)));
        assertNull(eval(all(Operator.AND, yes, open)));
        assertEquals(F, eval(all(Operator.AND, open, no)));
        assertNull(eval(all(Operator.AND, yes, null)));
        assertEquals(T, eval(all(Operator.OR, open, yes)));
        assertNull(eval(all(Operator.OR, no, open)));
        assertEquals(F, eval(all(Operator.OR, no, no)));
        assertNull(eval(all(Operator.OR, no, null)));
        // NOT negates exactly one clause; given two clauses it is undetermined.
        assertEquals(F, eval(all(Operator.NOT, yes)));
        assertEquals(T, eval(all(Operator.NOT, no)));
        assertNull(eval(all(Operator.NOT, open)));
        assertNull(eval(all(Operator.NOT, yes, no)));
        // IS_DETERMINED and IS_UNDETERMINED always give TRUE or FALSE for a single clause; a null
        // clause counts as undetermined.
        assertEquals(T, eval(all(Operator.IS_DETERMINED, no)));
        assertEquals(F, eval(all(Operator.IS_DETERMINED, open)));
        assertEquals(T, eval(all(Operator.IS_UNDETERMINED, open)));
        assertEquals(F, eval(all(Operator.IS_UNDETERMINED, yes)));
        assertEquals(T, eval(all(Operator.IS_UNDETERMINED, (Condition) null)));
        assertNull(eval(all(Operator.IS_DETERMINED, yes, no)));
        // An AND with no clauses, or an OR whose clause list is null, is undetermined.
        assertNull(eval(all(Operator.AND)));
        assertNull(eval(rule(null, Operator.OR, null)));
        // AND(yes, open) is null and NOT(no) is TRUE, so the OR is TRUE.
        assertEquals(T, eval(all(Operator.OR, all(Operator.AND, yes, open), all(Operator.NOT, no))));
    }

    @Test
    public void propertyOperatorsLookUpTheAppConfig() {
        // VALUE_PRESENT needs the key to be contained and its value to be non-null; "nullValued"
        // and "absent" each fail one of these.
        assertEquals(T, eval(rule(null, Operator.VALUE_PRESENT, "k")));
        assertEquals(F, eval(rule(null, Operator.VALUE_PRESENT, "nullValued")));
        assertEquals(F, eval(rule(null, Operator.VALUE_PRESENT, "absent")));
        // a lookup that fails counts as missing
        assertEquals(T, eval(rule(null, Operator.VALUE_MISSING, "boom")));
        assertEquals(F, eval(rule(null, Operator.VALUE_MISSING, "k")));
        // HAS_KEY depends only on contains, so a key holding null still counts.
        assertEquals(T, eval(rule(null, Operator.HAS_KEY, "nullValued")));
        assertEquals(F, eval(rule(null, Operator.HAS_KEY, "absent")));
        assertEquals(T, eval(rule(null, Operator.LACKS_KEY, "absent")));
        // Operator names must match exactly, so the lower-case form is not known, and "BETWEEN" is
        // not an operator.
        assertEquals(T, eval(rule(null, Operator.IS_KNOWN_OPERATOR, "INTERSECTS")));
        assertEquals(F, eval(rule(null, Operator.IS_KNOWN_OPERATOR, "intersects")));
        assertEquals(T, eval(rule(null, Operator.IS_UNKNOWN_OPERATOR, "BETWEEN")));
        // without a name: missing, lacking, unknown
        assertEquals(T, eval(rule(null, Operator.VALUE_MISSING, null)));
        assertEquals(F, eval(rule(null, Operator.VALUE_PRESENT, null)));
        assertEquals(F, eval(rule(null, Operator.HAS_KEY, null)));
        assertEquals(T, eval(rule(null, Operator.LACKS_KEY, null)));
        assertEquals(F, eval(rule(null, Operator.IS_KNOWN_OPERATOR, null)));
        assertEquals(T, eval(rule(null, Operator.IS_UNKNOWN_OPERATOR, null)));
        // A PROPERTY condition with a comparison operator has no answer.
        assertNull(eval(new Condition(ValueType.PROPERTY, null, Operator.EQUALS, "k", null)));
    }

    @Test
    public void onlyTrueCountsAsMatching() {
        Condition yes = attr("plan", Operator.EQUALS, "gold");
        Condition no = attr("plan", Operator.EQUALS, "silver");
        Condition open = attr("missing", Operator.EQUALS, "x");
        List<Condition> conditions = Arrays.asList(yes, no, open);
        // Only TRUE lands in the matching set; FALSE and null both land in the not-matching set.
        assertEquals(Collections.singleton(yes), Condition.filterMatching(conditions, CONTEXT));
        assertEquals(new HashSet<Condition>(Arrays.asList(no, open)), Condition.filterNotMatching(conditions, CONTEXT));
    }

    @Test
    public void clausesThatFailedToParseOrLackAnOperandAreScannedAndDescribed() throws Exception {
        Condition compound = all(Operator.AND, attr("plan", Operator.EQUALS, "gold"), null);
        // The null clause does not make the scan throw, and the result for this compound is empty.
        assertEquals(Collections.<String>emptySet(), compound.referencedKeys(CONTEXT));
        // A condition with no operand still produces a description.
        assertNotNull(new Condition(ValueType.SINGLE, null, Operator.EQUALS, "x", null).describe(CONTEXT));
    }

    @Test
    public void configsThatDifferInTheirDisabledKeysDiffer() {
        Config disabling = new Config(600000L, 86400000L, 120000L, 7200000L, Config.defaultEnabledKeys,
                Collections.singletonList("disabled"), Config.defaultFeatureKeys, Config.defaultCustomKeys,
                Config.defaultAttributes, new ArrayList<String>());
        // Config equality must take the disabled-keys list into account.
        assertNotEquals(Config.DEFAULT, disabling);
    }
}
