/*
 * Installs reflective hooks on view classes looked up by name. The constructor probes for one
 * class, reporting CLASS_NOT_FOUND if it is absent, then loads up to four classes and hooks a
 * method taking a ViewGroup and an int on each with an IntegerValueHandler. hookView attaches a
 * HookCallback to a hookable view's class hierarchy. The handlers get this manager, whose weakly
 * keyed view-to-id map and listener list are the state they share.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ViewHookManager {
    /**
     * Roles by index: 9 is the probed class and 10 its log message, 1 is the hookable type and 4
     * the method hooked by hookView, 3 is the method hooked on classes 7, 6, 8 and 5, 2 is the
     * debug message and 0 the warning.
     */
    private static final String[] names = {
        decrypt(""),
        decrypt(""),
        decrypt(""),
        decrypt(""),
        decrypt(""),
        decrypt(""),
        decrypt(""),
        decrypt(""),
        decrypt(""),
        decrypt(""),
        decrypt("")
    };

    static final String logTag = ViewHookManager.class.getSimpleName();

    // Views are weak keys so that they can still be garbage collected.
    final Map<Object, Integer> viewTags = new WeakHashMap<Object, Integer>();
    UiExecutor executor;
    /**
     * CopyOnWriteArrayList lets listeners be added while other threads iterate the list without a
     * ConcurrentModificationException.
     */
    final List<IntegerListener> listeners = new CopyOnWriteArrayList<IntegerListener>();
    Flags config;

    private boolean warned = false;
    private boolean loaded = false;

    /**
     * A missing class is reported to the client's error reporter and does not stop construction.
     */
    private static void probeHookAvailability(ApptimizeClient client) {
        try {
            Class.forName(names[9]);
            Log.info(logTag, names[10]);
        } catch (ClassNotFoundException e) {
            client.getErrorReporter().report(DiagnosticType.CLASS_NOT_FOUND);
        }
    }


    /**
     * The executor is taken from the config before any hook is installed, and the probe runs
     * before the classes are hooked.
     */
    public ViewHookManager(Flags config, ClassLoader classLoader, ApptimizeClient client) {
        this.config = config;
        executor = config.getExecutor();
        probeHookAvailability(client);
        hookClasses(classLoader);
    }

    /**
     * The check is made by type name through ReflectUtil, so the view type itself needs no
     * compile-time reference.
     */
    public static boolean isHookable(View view) {
        return ReflectUtil.isInstanceOf(view, names[1]);
    }

    /**
     * Synchronized so that concurrent calls add hierarchy hooks one at a time.
     */
    public synchronized void hookView(View view) {
        if (isHookable(view)) {
            DebugFlags.addHookToHierarchy(view.getClass(), names[4],
                new HookCallback(this));
        }
    }

    private void hookClasses(ClassLoader classLoader) {
        boolean debug = Flags.debugMode;

        // The loaded flag makes a second call on the same instance do nothing.
        if (loaded) {
            return;
        }
        loaded = true;

        // Classes are tried in this order, and a class the loader cannot find is skipped without a
        // report.
        for (String cls : new String[]{
            names[7], names[6], names[8], names[5]}) {
            try {
                hookMethod(classLoader.loadClass(cls));
            } catch (ClassNotFoundException e) {
                // Class is not present in this app; skip it.
            }
            // In debug mode only the first class in the list is attempted, whether or not it
            // loaded.
            if (debug) {
                break;
            }
        }
    }

    private void hookMethod(Class<?> cls) {
        try {
            Method method = ReflectUtil.getMethod(cls, names[3],
                ViewGroup.class, int.class);
            // The hook is added only if that method has none already, so hooking the same method
            // twice adds no duplicate.
            DebugFlags.addCheckedHookIfAbsent(method, new IntegerValueHandler(this));
        } catch (NoSuchMethodException e) {
            // A class lacking the method logs the warning only the first time, but writes the
            // debug message with the exception on every miss.
            warnOnce();
            Log.debug(logTag, names[2], e);
        }
    }

    public void addListener(IntegerListener listener) {
        listeners.add(listener);
    }

    /**
     * Returns null for a view that was never tagged or whose entry was dropped after collection.
     */
    public Integer getViewId(Object view) {
        return viewTags.get(view);
    }

    private void warnOnce() {
        if (!warned) {
            Log.warn(logTag, names[0]);
            warned = true;
        }
    }

    // XOR every character with a five-value repeating key.
    private static String decrypt(String encrypted) {
        // The key follows index modulo 5; for example, index 8 leaves remainder 3 and uses key 84.
        char[] chars = encrypted.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 35;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
