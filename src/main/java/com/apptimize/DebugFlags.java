/*
 * Keeps the method hooks, one list per method, and starts a hook backend found through
 * ServiceLoader. The backend is handed every hooked method and reports calls back through
 * invokeHooked.
 */
package com.apptimize;

import android.content.Context;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The hook registry and dispatcher. Hooks are kept per method; the methods are handed to the hook
 * backend (a {@link HookAgent} found through ServiceLoader), which calls {@link Invoker#invoke} after a
 * hooked method returns. Without a backend the hooks are only recorded and nothing dispatches them.
 */
final class DebugFlags {
    static final String TAG = DebugFlags.class.getSimpleName();

    static boolean verbose;
    static boolean traceOverrides;
    // set by the probe hook once the backend dispatches calls
    static volatile boolean enabled;
    static boolean monitoring;
    static volatile boolean fallbackEnabled;

    /**
     * Guarded by the class lock. The lists are copy-on-write so that invokeHooked can go through
     * them outside the lock.
     */
    private static final Map<Method, List<MethodHook>> hooks = new HashMap<Method, List<MethodHook>>();
    private static HookAgent agent;
    /**
     * Saved by start so that ensureRunning can restart the backend with the same arguments.
     */
    private static Context appContext;
    private static boolean forWear;
    /**
     * When false, addHookToHierarchy adds nothing, but addCheckedHookIfAbsent still accepts hooks.
     */
    private static volatile boolean reflectionHooks = true;

    private DebugFlags() {
    }

    /**
     * Starts the first hook backend that starts, hands it the methods hooked so far and checks that it
     * dispatches. Returns whether hooks are live.
     */
    static synchronized boolean start(Context context, boolean isForWear) {
        appContext = context;
        forWear = isForWear;
        // A backend that has already started is kept, so later calls skip discovery and only
        // attach the methods again.
        if (agent == null) {
            for (HookAgent candidate : ServiceLoader.load(HookAgent.class)) {
                if (candidate.tryStart(context, isForWear)) {
                    agent = candidate;
                    break;
                }
            }
        }
        if (agent == null) {
            Log.info(TAG, "no hook backend");
            return false;
        }
        Log.info(TAG, "hook backend " + agent.getName());
        for (Method method : hooks.keySet()) {
            // Methods hooked before the backend existed are registered now.
            attach(method);
        }
        try {
            addCheckedHookIfAbsent(DebugFlags.class.getDeclaredMethod("probe"), new EnableFlagHandler());
        } catch (NoSuchMethodException e) {
            Log.error(TAG, "probe", e);
        }
        // The probe is called once the probe hook is in place. If the backend really dispatches,
        // enabled becomes true and fallbackEnabled stays false.
        probe();
        fallbackEnabled = !enabled;
        return isReady();
    }

    // hooked by start(): EnableFlagHandler sets 'enabled' when the backend dispatches the call
    static void probe() {
    }

    static boolean isReady() {
        // True only with a backend that is active and that has been seen dispatching the probe.
        return agent != null && agent.isActive() && enabled && !fallbackEnabled;
    }

    static synchronized void ensureRunning() {
        // With no backend, or with one that is still running, there is nothing to do.
        if (agent == null || agent.isRunning()) {
            return;
        }
        agent.reset();
        // The methods are attached again only when the restart succeeds.
        if (agent.tryStart(appContext, forWear)) {
            for (Method method : hooks.keySet()) {
                attach(method);
            }
        }
    }

    static void disableReflectionHooks() {
        reflectionHooks = false;
    }

    static void enableReflectionHooks() {
        reflectionHooks = true;
    }

    /**
     * Adds the hook to the method unless it is abstract or already carries that hook.
     */
    static synchronized void addCheckedHookIfAbsent(Method method, MethodHook hook) {
        // Abstract methods have no body to hook, and a null method is logged and ignored.
        if (method == null || Modifier.isAbstract(method.getModifiers())) {
            Log.debug(TAG, "not hookable: " + method);
            return;
        }
        List<MethodHook> list = hooks.get(method);
        if (list == null) {
            list = new CopyOnWriteArrayList<MethodHook>();
            hooks.put(method, list);
            // A method is registered with the backend only when it gets its first hook. Further
            // hooks join the same list, so that one dispatch runs all of them.
            attach(method);
        }
        // The check uses contains, so a hook that equals one already in the list is added only
        // once.
        if (!list.contains(hook)) {
            list.add(hook);
        }
    }

    /**
     * Hooks every method of that name declared by the class or its superclasses, once per hook class.
     */
    static synchronized void addHookToHierarchy(Class<?> cls, String name, MethodHook hook) {
        if (!reflectionHooks) {
            return;
        }
        // Walks up the class chain, so an overridden method is hooked in each declaring class.
        // Overloads with the same name are all hooked as well.
        for (Class<?> current = cls; current != null; current = current.getSuperclass()) {
            for (Method method : current.getDeclaredMethods()) {
                // Checking the hook's class stops a second instance of the same hook class from
                // being added to a method that already has one.
                if (method.getName().equals(name) && !hasHookOfClass(method, hook.getClass())) {
                    addCheckedHookIfAbsent(method, hook);
                }
            }
        }
    }

    private static boolean hasHookOfClass(Method method, Class<?> hookClass) {
        List<MethodHook> list = hooks.get(method);
        if (list != null) {
            for (MethodHook existing : list) {
                if (existing.getClass() == hookClass) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void attach(Method method) {
        if (agent != null) {
            // The boolean tells the backend whether the method returns a value, which decides
            // whether invokeHooked finds a result after the arguments.
            agent.register(method, MethodIds.add(method), method.getReturnType() != void.class);
        }
    }

    /**
     * Called by the backend (through Invoker) after a hooked method returned: the arguments come first,
     * followed by the returned value for a non-void method. Runs the method's hooks, returns that value.
     */
    static Object invokeHooked(Object self, Method method, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8) {
        if (method == null) {
            return null;
        }
        Object[] all = {arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8};
        // Arguments beyond eight are dropped. For example, a method with 2 parameters returning
        // int gets args [arg1, arg2] and result arg3.
        int count = Math.min(method.getParameterTypes().length, all.length);
        Object[] args = Arrays.copyOf(all, count);
        // For a void method, or for a method with eight or more parameters, there is no slot left
        // for the result, so the result is null.
        Object result = method.getReturnType() != void.class && count < all.length ? all[count] : null;
        List<MethodHook> list;
        // Only the lookup holds the class lock. The hooks then run without it, so a hook can add
        // hooks without blocking.
        synchronized (DebugFlags.class) {
            list = hooks.get(method);
        }
        if (list != null) {
            for (MethodHook hook : list) {
                hook.onInvoke(method, self, args, result);
            }
        }
        // The returned value is passed back exactly as the backend supplied it.
        return result;
    }
}
