/*
 * Connects the public calls to an experiment manager, a sync manager and a client. runNamedTest
 * looks up the experiment stored for a test name and passes any TestSpec to runTest, which finds a
 * public no-argument method on the test object and invokes it, falling back to baseline() on any
 * lookup, signature or access failure. getVariable checks type and subtype before enrolling and
 * returning the experiment value. Attribute setters push variable keys through the sync manager
 * after each change. Static helpers check Properties names against validKeys and translate values
 * through three lookup maps, all filled once in the static initializer from a 74-entry string
 * table.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Holds one set of collaborators fixed at construction; each instance method delegates to them or
 * reads them back, and the static helpers need no instance.
 */
public class ApptimizeEngine {
    private static final String TAG;
    public static String defaultKey;
    /**
     * Property names that validateProperties accepts; any other name in a Properties object makes
     * it throw.
     */
    static final Set<String> validKeys;
    /**
     * Translates a configured value into the string getServerUrl returns, through lookupMapped.
     */
    static final Map<String, String> endpointMap;
    /**
     * Translates a configured value for getEnvironmentName; a null result from it also turns off
     * both interval getters.
     */
    static final Map<String, String> modeMap;
    /**
     * Translates a configured value for getLogLevel through lookupMapped.
     */
    static final Map<String, String> levelMap;
    /**
     * May be null: every attribute-changing method checks it before asking it to send variable
     * keys.
     */
    private final SyncManager syncManager;
    private final ExperimentManager experimentManager;
    private final ApptimizeClient client;
    private final Context appContext;
    private final String appKey;
    private final Worker primaryWorker;
    private final Worker secondaryWorker;
    private final ApptimizeOptions options;
    private final Properties properties;
    /**
     * Only stored and returned by isEnabled; no method here branches on it.
     */
    private final boolean enabled;
    /**
     * Holds the decoded log messages and property names, addressed by fixed index in every method
     * below.
     */
    private static final String[] stringTable;

    static {
        // Decode the string table first, then the key set and the three lookup maps
        String[] table = new String[74];
        // Filled before any other static field because later lookups and all methods index into
        // it.
        for (int index = 0; index < table.length; index++) {
            table[index] = decode(prepare(""));
        }
        stringTable = table;
        TAG = ApptimizeEngine.class.getSimpleName();
        defaultKey = decode(prepare(""));

        Set<String> keys = new HashSet<>();
        // Ten entries are added, but the set collapses duplicates, so it can end up holding fewer
        // than ten names.
        for (int index = 0; index < 10; index++) {
            keys.add(decode(prepare("")));
        }
        validKeys = Collections.unmodifiableSet(keys);

        Map<String, String> map = new HashMap<>();
        map.put(decode(prepare("")), decode(prepare("")));
        map.put(decode(prepare("")), decode(prepare("")));
        // Wrapped unmodifiable so the shared lookup tables cannot be changed after class loading;
        // the same holds for the two maps below.
        endpointMap = Collections.unmodifiableMap(map);

        map = new HashMap<>();
        map.put(decode(prepare("")), decode(prepare("")));
        map.put(decode(prepare("")), decode(prepare("")));
        modeMap = Collections.unmodifiableMap(map);

        map = new HashMap<>();
        map.put(decode(prepare("")), decode(prepare("")));
        map.put(decode(prepare("")), decode(prepare("")));
        levelMap = Collections.unmodifiableMap(map);
    }

    public ApptimizeEngine(ExperimentManager experimentManager, SyncManager syncManager, ApptimizeClient client, Context context, String appKey, Worker primaryWorker, Worker secondaryWorker, ApptimizeOptions options, Properties properties, boolean enabled) {
        boolean controlFlag = ApptimizeClient.controlFlag;
        this.experimentManager = experimentManager;
        this.syncManager = syncManager;
        this.client = client;
        this.appContext = context;
        this.appKey = appKey;
        this.primaryWorker = primaryWorker;
        this.secondaryWorker = secondaryWorker;
        this.options = options;
        this.properties = properties;
        this.enabled = enabled;
        if (controlFlag) {
            AppConfig.controlFlag = !AppConfig.controlFlag;
        }
    }

    /**
     * Returns, rather than throws, any RuntimeException from the variant or from baseline(), so
     * the caller chooses whether to rethrow; null means the variant or baseline completed, or a
     * non-runtime failure was only logged.
     */
    public static RuntimeException runTest(ApptimizeTest apptimizeTest, TestSpec testSpec, String testName, ExperimentManager experimentManager) {
        boolean controlFlag = ApptimizeClient.controlFlag;
        String methodName = stringTable[41];
        try {
            // Without a spec the default method name from the table is used, and neither
            // enrollment nor the debug log below happens.
            if (testSpec != null) {
                methodName = testSpec.getMethodName();
            }
            Method method;
            try {
                // getMethod finds only public methods with no parameters, inherited ones included,
                // so a private or parameterised variant method counts as missing.
                method = apptimizeTest.getClass().getMethod(methodName);
            } catch (NoSuchMethodException noSuchMethodException) {
                method = null;
                String alternateName = null;
                String reportedName = methodName;
                // On a miss, one substring substitution is tried to form an alternate name; in the
                // second branch the warning reports the alternate name instead of the original.
                if (methodName.contains(stringTable[35])) {
                    alternateName = methodName.replace(stringTable[52], stringTable[42]);
                } else if (methodName.contains(stringTable[45])) {
                    alternateName = methodName.replace(stringTable[37], stringTable[48]);
                    reportedName = alternateName;
                }
                if (alternateName != null) {
                    try {
                        method = apptimizeTest.getClass().getMethod(alternateName);
                        methodName = alternateName;
                    } catch (NoSuchMethodException alternateMissing) {
                        method = null;
                    }
                }
                if (method == null) {
                    Log.warn(TAG, stringTable[49] + reportedName + stringTable[34] + testName + stringTable[54]);
                    methodName = stringTable[27];
                    // baseline() can itself throw; the outer catch then returns that exception.
                    apptimizeTest.baseline();
                    return null;
                }
            }
            if (testSpec != null) {
                Log.debug(TAG, stringTable[51] + testName + stringTable[40] + methodName + stringTable[38]);
            }
            // Only variant methods that throw unchecked exceptions may be run
            Class<?>[] exceptionTypes = method.getExceptionTypes();
            int length = exceptionTypes.length;
            int index = 0;
            // Any declared checked exception rejects the method, because invoking it could surface
            // a checked exception the caller cannot handle.
            while (index < length) {
                Class<?> exceptionType = exceptionTypes[index];
                if (!RuntimeException.class.isAssignableFrom(exceptionType)) {
                    Log.warn(TAG, stringTable[33] + methodName + stringTable[55] + testName + stringTable[29]);
                    methodName = stringTable[30];
                    apptimizeTest.baseline();
                    return null;
                }
                index++;
                if (controlFlag) {
                    break;
                }
            }
            // Enrollment happens before invocation, so it is recorded even when the variant method
            // then throws.
            if (testSpec != null && experimentManager != null) {
                experimentManager.enrollByKey(BuildFlags.buildKey(stringTable[50], null, testName));
            }
            try {
                method.invoke(apptimizeTest);
                return null;
            } catch (IllegalAccessException illegalAccessException) {
                // An inaccessible method falls back to baseline(), just as a missing one does.
                Log.error(TAG, stringTable[47] + methodName + stringTable[31] + testName + stringTable[24], illegalAccessException);
                methodName = stringTable[36];
                apptimizeTest.baseline();
                return null;
            } catch (InvocationTargetException invocationTargetException) {
                // Unwraps the reflection wrapper so the caller gets the variant's own
                // RuntimeException; any other cause, such as an Error, is only logged and
                // baseline() is not run.
                if (invocationTargetException.getCause() instanceof RuntimeException) {
                    Log.error(TAG, stringTable[26] + methodName + stringTable[39] + testName + stringTable[46], invocationTargetException);
                    return (RuntimeException) invocationTargetException.getCause();
                }
                Log.error(TAG, stringTable[32] + methodName + stringTable[25] + testName + stringTable[28], invocationTargetException);
                return null;
            }
        } catch (RuntimeException runtimeException) {
            // Catches runtime failures from spec access, method lookup, enrollment or baseline(),
            // logs them and hands them back.
            Log.error(TAG, stringTable[44] + methodName + stringTable[53] + testName + stringTable[43], runtimeException);
            return runtimeException;
        }
    }

    /**
     * Resolves the stored experiment for testName and defers to runTest; a lookup failure skips
     * reflection entirely and runs baseline() directly.
     */
    public RuntimeException runNamedTest(String testName, ApptimizeTest apptimizeTest) {
        TestSpec testSpec = null;
        try {
            String key = BuildFlags.buildKey(stringTable[6], null, testName);
            Variable experimentValue = this.experimentManager.getExperiment(key);
            boolean checkSpec = true;
            if (experimentValue == null) {
                Log.verbose(TAG, stringTable[1] + testName + stringTable[5]);
                // With no stored value the spec check normally ends here, leaving testSpec null so
                // runTest uses its default method name.
                checkSpec = ApptimizeClient.controlFlag;
            }
            if (checkSpec) {
                // A stored value of another Variable kind is logged and ignored rather than
                // treated as a spec.
                if (experimentValue instanceof TestSpec) {
                    testSpec = (TestSpec) experimentValue;
                } else {
                    Log.debug(TAG, stringTable[4] + testName + stringTable[2]);
                }
            }
        } catch (Exception exception) {
            Log.error(TAG, stringTable[3], exception);
            try {
                apptimizeTest.baseline();
                return null;
            } catch (RuntimeException runtimeException) {
                return runtimeException;
            }
        }
        return runTest(apptimizeTest, testSpec, testName, this.experimentManager);
    }

    public ExperimentManager getExperimentManager() {
        return this.experimentManager;
    }

    public SyncManager getSyncManager() {
        return this.syncManager;
    }

    public BindingRegistry getBindingRegistry() {
        return this.client.getBindingRegistry();
    }

    public void trackEvent(String eventName) {
        this.experimentManager.trackEvent(eventName);
    }

    public void recordValue(String name, double value) {
        // recordValue maps to trackNumber while recordMetric below maps to trackValue; callers
        // must pick the right one.
        this.experimentManager.trackNumber(name, value);
    }

    public void recordMetric(String name, double value) {
        this.experimentManager.trackValue(name, value);
    }

    public void trackEvent(String name, TrackingType trackingType, Map<String, Object> metaData) {
        // The HashMap copy keeps later caller edits out of what was tracked; a null metaData map
        // makes the copy constructor throw NullPointerException.
        this.experimentManager.trackEventWithType(name, trackingType, new HashMap<String, Object>(metaData));
    }

    @SuppressWarnings("unchecked")
    public <T> T getVariable(ApptimizeVar<T> apptimizeVar) {
        Object defaultValue = VariableAccessor.getDefaultValue(apptimizeVar);
        String key = VariableAccessor.getKey(apptimizeVar);
        Variable experimentValue = this.experimentManager.getExperiment(key);
        if (experimentValue == null) {
            Log.verbose(TAG, stringTable[62] + BuildFlags.displayKey(key) + stringTable[67]);
            return (T) defaultValue;
        }
        // A stored value of a different type is reported as VARIABLE_MISMATCH instead of being
        // cast, which would fail later with ClassCastException at the caller.
        if (!experimentValue.getType().equals(VariableAccessor.getType(apptimizeVar))) {
            Log.warn(TAG, stringTable[68] + BuildFlags.displayKey(key) + stringTable[63] + experimentValue.getType() + stringTable[70]);
            this.client.getErrorReporter().report(DiagnosticType.VARIABLE_MISMATCH);
            return (T) defaultValue;
        }
        String expectedSubtype = VariableAccessor.getSubtype(apptimizeVar);
        // The subtype check applies only to variables that declare a subtype, and those must be
        // backed by a StringExperimentValue.
        if (expectedSubtype != null) {
            if (!(experimentValue instanceof StringExperimentValue)) {
                Log.warn(TAG, stringTable[69] + BuildFlags.displayKey(key) + stringTable[65]);
                this.client.getErrorReporter().report(DiagnosticType.VARIABLE_MISMATCH);
                return (T) defaultValue;
            }
            String actualSubtype = ((StringExperimentValue) experimentValue).getSubtype();
            // A stored value with a null subtype never equals the expected one, so it is rejected
            // as a mismatch.
            if (!expectedSubtype.equals(actualSubtype)) {
                Log.warn(TAG, stringTable[61] + BuildFlags.displayKey(key) + stringTable[66] + actualSubtype + stringTable[59]);
                this.client.getErrorReporter().report(DiagnosticType.VARIABLE_MISMATCH);
                return (T) defaultValue;
            }
        }
        this.experimentManager.enrollByKey(key);
        Object result = defaultValue;
        // A value marked usesDefault still enrolls the user but returns the variable's own
        // default.
        if (!experimentValue.usesDefault() || ApptimizeClient.controlFlag) {
            result = experimentValue.getValue();
        }
        Log.debug(TAG, stringTable[64] + BuildFlags.displayKey(key) + stringTable[60] + result + "");
        return (T) result;
    }

    /**
     * Each attribute change is followed by sendVariableKeys so the sync manager sees the new
     * state; the three scoped methods below do the same.
     */
    public void updateAttributes(Map<String, Object> attributes) {
        this.experimentManager.updateAttributes(attributes);
        SyncManager syncManager = this.getSyncManager();
        if (syncManager != null) {
            syncManager.sendVariableKeys();
        }
    }

    public void setScopedValue(EventType eventType, String name, Object value) {
        this.experimentManager.setAttribute(eventType, name, value);
        SyncManager syncManager = this.getSyncManager();
        if (syncManager != null) {
            syncManager.sendVariableKeys();
        }
    }

    public void setScopedValues(EventType eventType, Map<String, Object> values) {
        this.experimentManager.updateAttributeMap(eventType, values);
        SyncManager syncManager = this.getSyncManager();
        if (syncManager != null) {
            syncManager.sendVariableKeys();
        }
    }

    public void clearScope(EventType eventType) {
        this.experimentManager.clearAttributeScope(eventType);
        SyncManager syncManager = this.getSyncManager();
        if (syncManager != null) {
            syncManager.sendVariableKeys();
        }
    }

    public Map<String, Object> getScopeValues(EventType eventType) {
        return this.experimentManager.getAttributeMap(eventType);
    }

    public Object getValue(String name) {
        // Unscoped reads always use the USER scope.
        return this.getScopedValue(EventType.USER, name);
    }

    public Object getScopedValue(EventType eventType, String name) {
        return this.experimentManager.getAttribute(eventType, name);
    }

    public Map<String, ApptimizeTestInfo> getTestInfo() {
        return this.experimentManager.getTestInfos();
    }

    public Map<String, ApptimizeInstantUpdateOrWinnerInfo> getInstantUpdateInfo() {
        return this.experimentManager.getWinnerInfos();
    }

    public Map<Long, Map<String, Object>> getVariants() {
        return this.experimentManager.getTestMetadata();
    }

    public void identifyUser(String userId) {
        // A null id is logged with a placeholder from the table but still stored and passed on as
        // null.
        DebugLog.log(stringTable[57] + (userId == null ? stringTable[56] : userId));
        // The id is persisted before the experiment manager sees it.
        UserIdStore.save(this.appContext, userId);
        this.experimentManager.setUserId(userId);
    }

    public String getUserId() {
        return this.experimentManager.getUserId();
    }

    public String getAnonUserId() {
        return this.experimentManager.getAnonUserId();
    }

    public void addExperimentRunListener(Apptimize.OnExperimentRunListener onExperimentRunListener) {
        // The first three listener registrations go to setters, so a later call replaces the
        // earlier listener; processed listeners are added and removed.
        this.experimentManager.setExperimentRunListener(onExperimentRunListener);
    }

    public void addTestRunListener(Apptimize.OnTestRunListener onTestRunListener) {
        this.experimentManager.setTestRunListener(onTestRunListener);
    }

    public void addEnrollmentListener(Apptimize.OnTestEnrollmentChangedListener onTestEnrollmentChangedListener) {
        this.experimentManager.setEnrollmentListener(onTestEnrollmentChangedListener);
    }

    public void addExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener onExperimentsProcessedListener) {
        this.experimentManager.addExperimentsProcessedListener(onExperimentsProcessedListener);
    }

    public void removeExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener onExperimentsProcessedListener) {
        this.experimentManager.removeExperimentsProcessedListener(onExperimentsProcessedListener);
    }

    /**
     * Throws ValidationException naming the first bad entry; names seen before it have already
     * been trimmed in place.
     */
    public static void validateProperties(Properties properties) {
        boolean controlFlag = ApptimizeClient.controlFlag;
        Enumeration<?> names = properties.propertyNames();
        while (names.hasMoreElements()) {
            // propertyNames also yields names from the defaults list; getProperty returns null for
            // a non-String value, which is rejected too.
            String name = (String) names.nextElement();
            String value = properties.getProperty(name);
            if (value == null || !validKeys.contains(name)) {
                throw new ValidationException(stringTable[16] + name);
            }
            // Writes the trimmed value back into the caller's object, so later getters parse
            // values like " 5000 " as "5000".
            properties.setProperty(name, value.trim());
            if (controlFlag) {
                break;
            }
        }
    }

    public static String getServerUrl(Properties properties) {
        // A directly given value takes precedence over the mapped one; otherwise the mapped key is
        // translated through endpointMap.
        if (properties.containsKey(stringTable[10])) {
            return properties.getProperty(stringTable[11]);
        }
        return ApptimizeEngine.lookupMapped(properties, stringTable[9], endpointMap);
    }

    public static String getEnvironmentName(Properties properties) {
        if (properties.containsKey(stringTable[72])) {
            return properties.getProperty(stringTable[71]);
        }
        return ApptimizeEngine.lookupMapped(properties, stringTable[73], modeMap);
    }

    public static String getLogLevel(Properties properties) {
        if (properties.containsKey(stringTable[23])) {
            return properties.getProperty(stringTable[22]);
        }
        return ApptimizeEngine.lookupMapped(properties, stringTable[21], levelMap);
    }

    /**
     * Returns null when the key is absent, throws when its value is not a map key, else the mapped
     * value; with a map holding a→x, value "a" gives x and "b" throws. containsKey ignores the
     * defaults list, while getProperty consults it.
     */
    private static String lookupMapped(Properties properties, String key, Map<String, String> map) {
        if (properties.containsKey(key)) {
            String value = properties.getProperty(key);
            if (!map.containsKey(value)) {
                throw new ValidationException(stringTable[8] + key + stringTable[7] + value);
            }
            return map.get(value);
        }
        return null;
    }

    public static Long getPollIntervalMillis(Properties properties) {
        // No interval is read unless an environment name resolves; that call can itself throw
        // ValidationException for an unknown mode value.
        if (ApptimizeEngine.getEnvironmentName(properties) == null) {
            return null;
        }
        String value = properties.getProperty(stringTable[12]);
        if (value != null) {
            try {
                // parseLong rejects surrounding spaces and units, so "5s" or an untrimmed value
                // throws ValidationException below.
                Long interval = Long.parseLong(value);
                if (interval == null) {
                    return null;
                }
                // Clamp to the minimum interval
                if (interval < 3000L) {
                    // For example, "500" or "-1" becomes 3000 with an info message, while "10000"
                    // is kept.
                    interval = 3000L;
                    Log.info(TAG, stringTable[13]);
                }
                return interval;
            } catch (NumberFormatException numberFormatException) {
                throw new ValidationException(stringTable[14]);
            }
        }
        return null;
    }

    /**
     * Same rules as getPollIntervalMillis: needs an environment name, parses a long and raises
     * anything under 3000 to 3000.
     */
    public static Long getUpdateIntervalMillis(Properties properties) {
        if (ApptimizeEngine.getEnvironmentName(properties) == null) {
            return null;
        }
        String value = properties.getProperty(stringTable[19]);
        if (value != null) {
            try {
                Long interval = Long.parseLong(value);
                if (interval == null) {
                    return null;
                }
                // Clamp to the minimum interval
                if (interval < 3000L) {
                    interval = 3000L;
                    Log.info(TAG, stringTable[20]);
                }
                return interval;
            } catch (NumberFormatException numberFormatException) {
                throw new ValidationException(stringTable[18]);
            }
        }
        return null;
    }

    /**
     * Three-state result: null when unset, otherwise true only for "true" in any letter case, and
     * false for any other text.
     */
    public static Boolean getOptionalBoolean(Properties properties) {
        String value = properties.getProperty(stringTable[15]);
        if (value != null) {
            return Boolean.valueOf(value);
        }
        return null;
    }

    public static String getPropertyValue(Properties properties) {
        return properties.getProperty(stringTable[0]);
    }

    /**
     * Unlike getOptionalBoolean, an unset value yields false, so unset and false cannot be told
     * apart; readBooleanOption below works the same way.
     */
    public static boolean readBooleanSetting(Properties properties) {
        String value = properties.getProperty(stringTable[58]);
        if (value != null) {
            return Boolean.valueOf(value);
        }
        return false;
    }

    public static boolean readBooleanOption(Properties properties) {
        String value = properties.getProperty(stringTable[17]);
        if (value != null) {
            return Boolean.valueOf(value);
        }
        return false;
    }

    public void initializeWorkers() {
        ApptimizeEngine.initialize(this.primaryWorker, this.secondaryWorker, this.appContext, this.client);
    }

    /**
     * Worker storage is prepared first, then preferences, first-launch flags and the image cache
     * registration, each taking the context.
     */
    public static void initialize(Worker primaryWorker, Worker secondaryWorker, Context context, ApptimizeClient client) {
        ApptimizeEngine.startWorkers(primaryWorker, secondaryWorker);
        PreferenceStore.getInstance().initialize(context);
        AppUtils.updateFirstLaunchFlags(context, client);
        Validation.register(RemoteImageCache.create(context));
    }

    public static void startWorkers(Worker primaryWorker, Worker secondaryWorker) {
        // Storage setup may touch disk on the calling thread, so StrictMode disk access is allowed
        // temporarily; the finally block restores the previous policy even if initialize throws.
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            primaryWorker.getStorage().initialize();
            secondaryWorker.getStorage().initialize();
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }

    public Context getContext() {
        return this.appContext;
    }

    public String getAppKey() {
        return this.appKey;
    }

    public ApptimizeOptions getOptions() {
        return this.options;
    }

    public Properties getProperties() {
        return this.properties;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public RuntimeException runTestFromSpec(ApptimizeTest apptimizeTest, String testName, String variantName) {
        // A non-null spec makes runTest log the chosen method and enroll under testName before
        // invoking it.
        return ApptimizeEngine.runTest(apptimizeTest, new TestSpec(testName, variantName, false, null, null), testName, this.experimentManager);
    }

    // First step of string decoding: single-character strings get their first char masked
    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        int length;
        do {
            length = chars.length;
            // Returns the array unchanged unless it holds exactly one character.
            if (length >= 2 || length == 0) {
                return chars;
            }
        } while (length == 0);
        // The lone character gets an extra mask, so after decode applies 63 at index 0 the net
        // mask is 79 XOR 63, which is 112.
        chars[0] ^= 0x4f;
        return chars;
    }

    // XORs each character with a repeating five-value key and interns the result
    private static String decode(char[] chars) {
        // The key cycles by index modulo 5 over 63, 13, 93, 49 and 79; for example, index 7 gives
        // 7 % 5 = 2 and key 93.
        int length = chars.length;
        int index = 0;
        boolean checkDone = length != 1;
        while (true) {
            if (checkDone && length <= index) {
                // Interning makes equal decoded strings share one instance.
                return new String(chars).intern();
            }
            int key;
            switch (index % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 79;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
            checkDone = true;
        }
    }
}
