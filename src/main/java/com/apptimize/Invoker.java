package com.apptimize;

/**
 * Forwards a call to {@link DebugFlags#invokeHooked}, resolving the method id first.
 */
public class Invoker {

    public static Object invoke(Object self, long methodId, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8) {
        return DebugFlags.invokeHooked(self, MethodIds.lookup(Long.valueOf(methodId)), arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8);
    }
}
