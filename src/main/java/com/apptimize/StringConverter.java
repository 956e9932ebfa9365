/*
 * Converts between String and CharSequence: toTarget returns the same String object, and toSource
 * calls toString, so a null input throws NullPointerException.
 */
package com.apptimize;

public class StringConverter implements BidirectionalConverter<String, CharSequence>
{
    @Override
    public String toSource(CharSequence value)
    {
        return value.toString();
    }

    @Override
    public CharSequence toTarget(String value)
    {
        return value;
    }

    @Override
    public Class<String> getSourceClass()
    {
        return String.class;
    }

    @Override
    public Class<CharSequence> getTargetClass()
    {
        return CharSequence.class;
    }
}
