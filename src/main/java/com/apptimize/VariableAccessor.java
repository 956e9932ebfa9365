/*
 * Static getters that read an ApptimizeVar's package-visible fields: a key built from the variable
 * kind and its name, its type, its subtype and its default.
 */
package com.apptimize;

/**
 * Reads the declaration of a dynamic variable, and the value it last returned.
 */
final class VariableAccessor {
    private VariableAccessor() {
    }

    static String getKey(ApptimizeVar<?> variable) {
        return BuildFlags.buildKey(ApptimizeVar.KIND, null, variable.name);
    }

    static String getType(ApptimizeVar<?> variable) {
        return variable.type;
    }

    /** the subtype a string variable requires of its value, or null */
    static String getSubtype(ApptimizeVar<?> variable) {
        return variable.subtype;
    }

    static Object getDefaultValue(ApptimizeVar<?> variable) {
        return variable.defaultValue;
    }

    /** the value the variable last returned, or its default if it has not been read */
    static Object getValue(ApptimizeVar<?> variable) {
        synchronized (Apptimize.variableValues) {
            // Both reads happen under the map's lock. A variable whose recorded value is null
            // returns null, not its default.
            return Apptimize.variableValues.containsKey(variable) ? Apptimize.variableValues.get(variable) : variable.defaultValue;
        }
    }
}
