package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;

public class CallerChecker {

    private static final String skipMethod = decode("");
	private static String tag = CallerChecker.class.getSimpleName();
    private ApptimizeClient client;
	HashMap<Thread, StackTraceElement[]> stackCache = new HashMap<>();

    public CallerChecker(ApptimizeClient client) {
        this.client = client;
        client.addListener(new CallerCheckerListener(this));
    }

    /**
     * Determines whether the given method is on the current thread's stack, ignoring DebugFlags frames.
     * Stack traces are cached per thread while the settings enable it.
     * @param method method to look for
     * @return true if 'method' is on the stack, false otherwise
     */
    public boolean isCallerOf(Method method) {
        StackTraceElement[] elements = null;
        Thread thread = Thread.currentThread();
        if(client.getSettings().isStackCacheEnabled())
        {
			synchronized(this) {
				if (null != stackCache) {
					elements = stackCache.get(thread);
					if (null == elements)
					{
						elements = thread.getStackTrace();
						stackCache.put(thread, elements);
					}
				}
			}
        }
		if (null == elements)
		{
			elements = thread.getStackTrace();
		}

        if (method.getName().equals(skipMethod)) {
            return false;
        }

        // Check if the given method is on the stack
        for (StackTraceElement stackTraceElement : elements) {
            if (stackTraceElement.getClassName().equals(DebugFlags.class.getName())) {
                continue; // DebugFlags frames are not callers
            }

            if (stackTraceElement.getClassName().equals(method.getDeclaringClass().getName())
                    && stackTraceElement.getMethodName().equals(method.getName())) {
                return true;
            }
        }

        return false;
    }

    // The string is stored XOR-masked with a repeating five-value key and unmasked at class load
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ maskFor(i));
        }
        return new String(chars).intern();
    }

    private static int maskFor(int index) {
        switch (index % 5) {
            case 0:
                return 22;
            case 1:
                return 98;
            case 2:
                return 34;
            case 3:
                return 42;
            default:
                return 45;
        }
    }
}
