/*
 * Keeps PropertyBinding objects indexed by the fully qualified name of their view class, then by
 * property name, and installs PropertyHook objects on their setters. bind is the usual entry
 * point: it stores the binding and then hooks the accessor's setter. collect walks a view's class
 * chain upward, gathering each binding's JSON description. find resolves one property by name,
 * with the nearest class winning. Hooks are installed only when setFlags was called before bind or
 * attachHook; otherwise registration just logs.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyBindingRegistry {
    public static final String TAG;
    private static final String[] strings;
    /**
     * Outer key is Class.getName() of the accessor's view class, inner key the binding name; a
     * later binding with the same class and name replaces the earlier one. Plain HashMaps with no
     * synchronisation.
     */
    private final Map<String, Map<String, PropertyBinding<?, ?, ?>>> bindings;
    /**
     * Null until setFlags; registerHook needs it to build PropertyHook instances, so it must be
     * set before bindings are registered.
     */
    private Flags flags;

    static {
        // Fills the eight entries of strings one per pass, in order from index 0 to 7, and then
        // sets TAG; the log messages below take their text from these entries by index.
        String[] decoded = new String[8];
        int index = 0;
        String encoded = "";
        int step = -1;
        decode: while (true) {
            int currentStep = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            boolean decoding = length == 1;
            while (true) {
                if (decoding) {
                    int key;
                    switch (position % 5) {
                        case 0:
                            key = 108;
                            break;
                        case 1:
                            key = 114;
                            break;
                        case 2:
                            key = 19;
                            break;
                        case 3:
                            key = 92;
                            break;
                        default:
                            key = 108;
                            break;
                    }
                    chars[position] = (char) (chars[position] ^ key);
                    position++;
                    decoding = false;
                    continue;
                }
                if (length <= position) {
                    String value = new String(chars).intern();
                    switch (currentStep) {
                        case 0:
                            decoded[index] = value;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue decode;
                        case 1:
                            decoded[index] = value;
                            index = 3;
                            encoded = "";
                            step = 2;
                            continue decode;
                        case 2:
                            decoded[index] = value;
                            index = 4;
                            encoded = "";
                            step = 3;
                            continue decode;
                        case 3:
                            decoded[index] = value;
                            index = 5;
                            encoded = "";
                            step = 4;
                            continue decode;
                        case 4:
                            decoded[index] = value;
                            index = 6;
                            encoded = "";
                            step = 5;
                            continue decode;
                        case 5:
                            decoded[index] = value;
                            index = 7;
                            encoded = "";
                            step = 6;
                            continue decode;
                        case 6:
                            decoded[index] = value;
                            break decode;
                        default:
                            decoded[index] = value;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue decode;
                    }
                }
                decoding = true;
            }
        }
        strings = decoded;
        TAG = PropertyBindingRegistry.class.getSimpleName();
    }

    public PropertyBindingRegistry() {
        this.bindings = new HashMap<>();
    }

    private static void checkDrawable(PropertyBinding<?, ?, ?> propertyBinding) {
        // Example: a binding whose converter targets a Drawable subclass but whose kind is NUMBER
        // gets a warning; it is still registered.
        Class<?> valueClass = propertyBinding.getConverter().getTargetClass();
        if ((Drawable.class.isAssignableFrom(valueClass) || ViewConfig.class.isAssignableFrom(valueClass)) && propertyBinding.getKind() != ValueTypes.DRAWABLE) {
            Log.warn(TAG, strings[6] + propertyBinding.getName() + strings[7]);
        }
    }

    public PropertyBinding addBinding(PropertyBinding<?, ?, ?> propertyBinding) {
        boolean enabled = Flags.enabled;
        String name = propertyBinding.getAccessor().getViewClass().getName();
        PropertyBindingRegistry.checkDrawable(propertyBinding);
        // The inner map is created on the first binding for a class.
        if (!this.bindings.containsKey(name)) {
            this.bindings.put(name, new HashMap<>());
        }
        this.bindings.get(name).put(propertyBinding.getName(), propertyBinding);
        if (BaseRunnable.toggleFlag) {
            Flags.enabled = !enabled;
        }
        return propertyBinding;
    }

    public <S, T, V> PropertyBinding<S, T, V> bind(PropertyBinding<S, T, V> propertyBinding) {
        this.addBinding(propertyBinding);
        try {
            // The binding stays registered even when the setter cannot be found; only the hook is
            // missing, and that is logged at info.
            this.registerHook(propertyBinding, propertyBinding.getAccessor().getSetterMethod());
            return propertyBinding;
        }
        catch (NoSuchMethodException noSuchMethodException) {
            Log.info(TAG, strings[0] + propertyBinding.getName(), noSuchMethodException);
            return propertyBinding;
        }
    }

    public JSONArray collect(View view) {
        boolean enabled = Flags.enabled;
        JSONArray properties = new JSONArray();
        // Starts at the runtime class and climbs superclasses, so bindings registered for TextView
        // also reach an EditText. Unlike find, a name bound at two levels yields two entries.
        Class<?> current = view.getClass();
        while (current != null) {
            Map<String, PropertyBinding<?, ?, ?>> map = this.bindings.get(current.getName());
            if (map != null || enabled) {
                for (PropertyBinding<?, ?, ?> propertyBinding : map.values()) {
                    try {
                        // toJson returns null when the read value is null; such properties are
                        // logged at verbose and not added.
                        JSONObject object = propertyBinding.toJson(view);
                        if (object == null) {
                            Log.verbose(TAG, String.format(strings[3], propertyBinding.getName(), view));
                            if (!enabled) {
                                continue;
                            }
                        }
                        properties.put(object);
                    }
                    catch (JSONException e) {
                        Log.error(TAG, String.format(strings[1], propertyBinding.getName(), view), e);
                    }
                    catch (ApException apException) {
                        // ApIgnoredException, raised for example when a getter and its field are
                        // missing, is skipped quietly unless DebugFlags.verbose is set. Other
                        // ApException and JSONException failures are logged at error, and the loop
                        // moves on so that one bad binding does not stop collection.
                        if (apException instanceof ApIgnoredException && !DebugFlags.verbose && !enabled) {
                            continue;
                        }
                        Log.error(TAG, String.format(strings[2], propertyBinding.getName(), view), apException);
                    }
                    if (enabled) {
                        break;
                    }
                }
            }
            current = current.getSuperclass();
            if (enabled) {
                break;
            }
        }
        return properties;
    }

    public PropertyBinding<?, ?, ?> find(Object view, String name) {
        return this.findInHierarchy(view.getClass(), name);
    }

    /**
     * Recursion up the superclass chain: for find(editText, "text") the EditText map is checked
     * first, then TextView's, and so on. The result is null once Object's superclass is reached.
     */
    private PropertyBinding<?, ?, ?> findInHierarchy(Class<?> type, String name) {
        if (type == null) {
            return null;
        }
        // Raw Map, so the cast below is unchecked.
        Map map = this.bindings.get(type.getName());
        if (map != null && map.containsKey(name)) {
            return (PropertyBinding)map.get(name);
        }
        return this.findInHierarchy(type.getSuperclass(), name);
    }

    public void attachHook(PropertyBinding<?, ?, ?> propertyBinding, Method method) {
        this.registerHook(propertyBinding, method);
    }

    public void setFlags(Flags flags) {
        this.flags = flags;
    }

    /**
     * A null method only logs at debug. With flags set, a PropertyHook capturing the flags,
     * binding and method is passed to DebugFlags and the method is recorded on the binding.
     * Without flags, no hook is created and a warning is logged.
     */
    private void registerHook(PropertyBinding<?, ?, ?> propertyBinding, Method method) {
        if (method == null) {
            Log.debug(TAG, strings[5] + propertyBinding);
            return;
        }
        if (this.flags != null) {
            DebugFlags.addCheckedHookIfAbsent(method, new PropertyHook(this.flags, propertyBinding, method));
            propertyBinding.setHookedMethod(method);
            if (!Flags.enabled) return;
        }
        Log.warn(TAG, strings[4]);
    }
}
