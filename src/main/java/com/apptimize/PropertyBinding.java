/*
 * Pairs a property name and ValueTypes kind with a converter and a TypeAccessor. getValue reads
 * through the accessor and converts to the source form. setValue converts from the source form and
 * writes through the accessor, logging rather than throwing on failure. toJson packages the read
 * value as a name/type/value object for the registry's collect, and attach asks a
 * PropertyBindingRegistry to hook an extra public method of the accessor's view class.
 */
package com.apptimize;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One editable property of a class of views: its name, its kind, the converter between the JSON form and
 * the view's form of its value, and the accessor that reads and writes it on a view.
 * Values passed in and out are always in the JSON form.
 */
public class PropertyBinding<S, T, V> {
    private static final String TAG = PropertyBinding.class.getSimpleName();

    private final String name;
    private final ValueTypes kind;
    private final BidirectionalConverter<S, T> converter;
    private final TypeAccessor<T, V> accessor;
    /**
     * The only mutable field; null until a registry installs a hook, and read only by toString.
     */
    private Method hookedMethod;

    private PropertyBinding(String name, ValueTypes kind, BidirectionalConverter<S, T> converter, TypeAccessor<T, V> accessor) {
        this.name = name;
        this.kind = kind;
        this.converter = converter;
        this.accessor = accessor;
    }

    public static <S, T, V> PropertyBinding<S, T, V> create(String name, ValueTypes kind, BidirectionalConverter<S, T> converter, TypeAccessor<T, V> accessor) {
        return new PropertyBinding<S, T, V>(name, kind, converter, accessor);
    }

    public String getName() {
        return name;
    }

    public ValueTypes getKind() {
        return kind;
    }

    public BidirectionalConverter<S, T> getConverter() {
        return converter;
    }

    public TypeAccessor<T, V> getAccessor() {
        return accessor;
    }

    public void setHookedMethod(Method method) {
        this.hookedMethod = method;
    }

    @SuppressWarnings("unchecked")
    public Object getValue(Object target) throws JSONException, ApException {
        // Unchecked cast: a target of the wrong class fails here with ClassCastException, not
        // ApException.
        return converter.toSource(accessor.getValue((V) target));
    }

    @SuppressWarnings("unchecked")
    public void setValue(Object target, Object value) {
        try {
            // Conversion runs first, so a JSONException means the setter is never called; both
            // failure kinds are logged at warn and swallowed, so callers cannot tell the write
            // failed.
            accessor.setValue((V) target, converter.toTarget((S) value));
        } catch (JSONException e) {
            Log.warn(TAG, "Cannot convert the value of " + name + ": " + value, e);
        } catch (ApException e) {
            Log.warn(TAG, "Cannot set " + name + " on " + target, e);
        }
    }

    /** The description of the property on the target for the editor, or null when it has no value. */
    public JSONObject toJson(Object target) throws JSONException, ApException {
        Object value = getValue(target);
        // A null value yields null instead of an object with a null value, letting the caller skip
        // the property.
        if (value == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("type", kind.getName());
        json.put("value", value);
        return json;
    }

    /** Also hooks the named method of the target class, so that the app's calls to it are noticed. */
    public PropertyBinding<S, T, V> attach(PropertyBindingRegistry registry, String methodName, Class<?>... parameterTypes) {
        try {
            // getMethod finds only public methods, inherited ones included; a missing method is
            // logged at info and the binding is still returned so calls can chain.
            registry.attachHook(this, accessor.getViewClass().getMethod(methodName, parameterTypes));
        } catch (NoSuchMethodException e) {
            Log.info(TAG, "No method " + methodName + " to hook for " + name, e);
        }
        return this;
    }

    @Override
    public String toString() {
        // For example, a "text" binding hooked on setText prints as "text (setText)"; without a
        // hook it prints as "text".
        return name + (hookedMethod != null ? " (" + hookedMethod.getName() + ")" : "");
    }
}
