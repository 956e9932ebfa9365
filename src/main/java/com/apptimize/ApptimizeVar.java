/*
 * Declares typed dynamic variables and works out their current value. The create methods build a
 * variable with its type tag, register it in VariableRegistry under the key VariableAccessor gives
 * it, and return it. value() then picks a path by type: int and double values come from their own
 * resolvers, given the current options. String and boolean values come from resolve, run through
 * Dispatcher.execute, with the answer handed back through an AtomicReference. resolve asks the
 * engine for the value and records it with VariableValueTask, and falls back to the default while
 * no engine is set up.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A dynamic variable: a named value with the app's default, which the variant the user is enrolled in (or an
 * instant update or winner) may replace. Reading it enrolls the user in the test that sets it.
 */
public final class ApptimizeVar<T> {
    static final String TYPE_STRING = "string";
    static final String TYPE_INT = "int";
    static final String TYPE_DOUBLE = "double";
    static final String TYPE_BOOLEAN = "boolean";
    /** variables are looked up by their plain name, as the server names them */
    static final String KIND = "";

    final String name;
    final String type;
    final String subtype;
    final T defaultValue;

    ApptimizeVar(String name, String type, String subtype, T defaultValue) {
        this.name = name;
        this.type = type;
        this.subtype = subtype;
        this.defaultValue = defaultValue;
    }

    /**
     * Registration happens at creation, so a variable is known to VariableRegistry before its
     * value is ever read.
     */
    private static <T> ApptimizeVar<T> declare(ApptimizeVar<T> variable) {
        VariableRegistry.register(VariableAccessor.getKey(variable), variable);
        return variable;
    }

    public static ApptimizeVar<String> createString(String name, String defaultValue) {
        return declare(new ApptimizeVar<String>(name, TYPE_STRING, null, defaultValue));
    }

    public static ApptimizeVar<Integer> createInteger(String name, int defaultValue) {
        return declare(new ApptimizeVar<Integer>(name, TYPE_INT, null, defaultValue));
    }

    public static ApptimizeVar<Double> createDouble(String name, double defaultValue) {
        return declare(new ApptimizeVar<Double>(name, TYPE_DOUBLE, null, defaultValue));
    }

    public static ApptimizeVar<Boolean> createBoolean(String name, boolean defaultValue) {
        return declare(new ApptimizeVar<Boolean>(name, TYPE_BOOLEAN, null, defaultValue));
    }

    public String getName() {
        return name;
    }

    /** the value for this user; the default before setup or when no test or update sets it */
    @SuppressWarnings("unchecked")
    public T value() {
        ApptimizeOptions options = Apptimize.getOptions();
        // Int and double skip the dispatcher and resolve through their own resolvers, which are
        // given the current options.
        if (TYPE_INT.equals(type)) {
            return (T) new IntVariableResolver((Integer) defaultValue, name, options).resolve();
        }
        if (TYPE_DOUBLE.equals(type)) {
            return (T) new DoubleVariable((Double) defaultValue, name, options).resolve();
        }
        // The holder starts at the default, so the default is what comes back if the dispatched
        // task has not set a value by the time get runs.
        final AtomicReference<Object> result = new AtomicReference<Object>(defaultValue);
        Dispatcher.execute(new BaseRunnable() {
            @Override
            public void run() {
                result.set(resolve(ApptimizeVar.this));
            }
        });
        return (T) result.get();
    }

    /** the value of the variable, recorded for the live editor; runs on the SDK thread */
    static Object resolve(ApptimizeVar<?> variable) {
        // Before setup there is no engine, so the default is returned and nothing is recorded.
        if (Apptimize.engine == null) {
            return variable.defaultValue;
        }
        Object value = Apptimize.engine.getVariable(variable);
        // The recording task is run inline, not posted, so the value is recorded on this same
        // thread before it is returned.
        new VariableValueTask(variable, value).run();
        return value;
    }

    @Override
    public boolean equals(Object other) {
        // Identity is the name plus the type only: the subtype and default are ignored, so two
        // declarations with the same name and type but different defaults are equal.
        if (!(other instanceof ApptimizeVar)) {
            return false;
        }
        ApptimizeVar<?> variable = (ApptimizeVar<?>) other;
        return name.equals(variable.name) && type.equals(variable.type);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal variables always share a hash.
        return name.hashCode() * 31 + type.hashCode();
    }
}
