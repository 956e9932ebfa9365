/*
 * Pairs a method name with the argument array passed for the call.
 */
package com.apptimize;

class MethodCall {
    private String methodName;
    private Object[] arguments;

    public MethodCall(String methodName, Object[] arguments) {
        this.methodName = methodName;
        this.arguments = arguments;
    }
}
