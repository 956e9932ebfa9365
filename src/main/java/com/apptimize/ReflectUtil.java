/*
 * Static reflection helpers that work from class names and declared methods. isInstanceOf matches
 * a name along the superclass chain and through every superinterface. getMethod finds a method
 * declared at any access level on the class or one of its superclasses.
 */
package com.apptimize;

import java.lang.reflect.Method;

/**
 * Reflection helpers for classes that may or may not be in the app.
 */
final class ReflectUtil {
    private ReflectUtil() {
    }

    /** true when the object's class, a superclass or an implemented interface has this name */
    static boolean isInstanceOf(Object object, String className) {
        if (object == null) {
            return false;
        }
        // A null object gives false. Each class in the chain is checked by its own name and its
        // interfaces; an ArrayList matches "java.util.List" through the interfaces of ArrayList.
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            if (type.getName().equals(className) || implementsNamed(type, className)) {
                return true;
            }
        }
        return false;
    }

    private static boolean implementsNamed(Class<?> type, String className) {
        for (Class<?> implemented : type.getInterfaces()) {
            // Recursion also covers interfaces extended by interfaces, so "java.util.Collection"
            // is reached through List.
            if (implemented.getName().equals(className) || implementsNamed(implemented, className)) {
                return true;
            }
        }
        return false;
    }

    /** the method declared by the class or a superclass (any access), made accessible */
    static Method getMethod(Class<?> type, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            try {
                // getDeclaredMethod sees non-public methods but only the ones declared by that
                // exact class, hence the loop; the nearest declaration wins, and setAccessible
                // lets a private one be invoked.
                Method method = current.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        // Thrown only after the whole chain fails, with a message of the form
        // "ClassName.methodName".
        throw new NoSuchMethodException(type.getName() + "." + name);
    }
}
