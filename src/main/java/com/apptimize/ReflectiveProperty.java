/*
 * TypeAccessor that reaches a view property by reflection from names fixed at construction. The
 * setter is looked up on each call with the value type as its one parameter, and the getter with
 * none. When the getter is missing, a declared field is read instead if a field name was given.
 * Missing members become ApIgnoredException, which the registry's collect skips quietly; access
 * and invocation failures become ApException.
 */
package com.apptimize;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Accessor that reaches a property through its public setter and getter. When the getter is missing
 * (older API levels) it reads the named field instead, if one is given.
 */
public class ReflectiveProperty<T, V> implements TypeAccessor<T, V> {
    private final Class<V> viewClass;
    private final Class<T> valueType;
    private final String setterName;
    private final String getterName;
    private final String fieldName;

    private ReflectiveProperty(Class<V> viewClass, Class<T> valueType, String setterName, String getterName, String fieldName) {
        this.viewClass = viewClass;
        this.valueType = valueType;
        this.setterName = setterName;
        this.getterName = getterName;
        this.fieldName = fieldName;
    }

    public static <T, V> ReflectiveProperty<T, V> create(Class<V> viewClass, Class<T> valueType, String setterName, String getterName, String fieldName) {
        return new ReflectiveProperty<T, V>(viewClass, valueType, setterName, getterName, fieldName);
    }

    /** The property reached by "set" + name and "get" + name. */
    public static <T, V> ReflectiveProperty<T, V> of(Class<V> viewClass, Class<T> valueType, String name) {
        // Example: of(ProgressBar.class, int.class, "Progress") uses setProgress and getProgress,
        // with no field fallback.
        return create(viewClass, valueType, "set" + name, "get" + name, null);
    }

    @Override
    public Class<V> getViewClass() {
        return viewClass;
    }

    @Override
    public Method getSetterMethod() throws NoSuchMethodException {
        // The parameter type must match exactly: int.class finds setProgress(int) where
        // Integer.class would not. Only public methods are found, inherited ones included.
        return viewClass.getMethod(setterName, valueType);
    }

    @Override
    public void setValue(V view, T value) throws ApException {
        try {
            // The setter is looked up again on every call; reflection unboxes the value for a
            // primitive parameter.
            getSetterMethod().invoke(view, value);
        } catch (NoSuchMethodException e) {
            throw new ApIgnoredException(e);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            throw new ApException(e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public T getValue(V view) throws ApException {
        try {
            try {
                // For a primitive getter reflection returns the boxed value; the cast to T is
                // unchecked.
                return (T) viewClass.getMethod(getterName).invoke(view);
            } catch (NoSuchMethodException e) {
                if (fieldName == null) {
                    throw new ApIgnoredException(e);
                }
                // getDeclaredField searches only viewClass itself, not its superclasses, so a
                // field declared higher up raises NoSuchFieldException.
                Field field = viewClass.getDeclaredField(fieldName);
                field.setAccessible(true);
                return (T) field.get(view);
            }
        } catch (NoSuchFieldException e) {
            throw new ApIgnoredException(e);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            throw new ApException(e);
        }
    }
}
