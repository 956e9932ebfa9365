/*
 * Converts enum constants to their ordinal numbers and back, with Integer.MAX_VALUE standing for
 * null in both directions. The constructor fills an ordinal-to-constant table that toTarget
 * consults. Numbers with no matching ordinal raise a JSONException with a message built from
 * errorFormat.
 */
package com.apptimize;

import java.util.HashMap;

import org.json.JSONException;

/**
 * Converts enum constants to and from their ordinal numbers.
 */
public class EnumOrdinalConverter<T extends Enum<?>> implements BidirectionalConverter<Number, T> {

    private Class<T> enumClass;
    /**
     * Filled once in the constructor; ordinals are unique within an enum, so no entry is
     * overwritten.
     */
    private HashMap<Integer, T> ordinalMap = new HashMap<>();
    private static final String errorFormat = decode("");

    public EnumOrdinalConverter(Class<T> enumClass) {
        this.enumClass = enumClass;
        for (T item : enumClass.getEnumConstants()) {
            ordinalMap.put(item.ordinal(), item);
        }
    }

    // Undoes the XOR obfuscation of a string constant
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The position mod 5 picks the constant, so index 5 wraps back to 113.
            switch (i % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 18;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public Number toSource(T type) {
        if (type == null) {
            // Null is written as Integer.MAX_VALUE so that toTarget can turn it back into null.
            return Integer.MAX_VALUE;
        } else {
            return type.ordinal();
        }
    }

    @Override
    public T toTarget(Number number) throws JSONException {
        // Number.equals also compares types, so only an Integer holding MAX_VALUE maps to null. A
        // Long with that value ends in the exception.
        if (number.equals(Integer.MAX_VALUE)) {
            return null;
        } else if (ordinalMap.containsKey(number.intValue())) {
            return ordinalMap.get(number.intValue());
        } else {
            // The message receives the enum class and the int value that had no match.
            throw new JSONException(String.format(errorFormat, enumClass, number.intValue()));
        }
    }

    @Override
    public Class<Number> getSourceClass() {
        return Number.class;
    }

    @Override
    public Class<T> getTargetClass() {
        return this.enumClass;
    }
}
