/*
 * A Variable whose kind is always reported as "codeBlock" and which remembers the method name of a
 * code-block variant.
 */
package com.apptimize;

/**
 * The variant of a code-block test: its value is the name of the method to run.
 */
public class TestSpec extends Variable {
    static final String KIND_TEST = "codeBlock";

    private final String methodName;

    /**
     * @param type  the stored type, null for the code-block type
     * @param value the stored value, null for the method name
     */
    public TestSpec(String name, String methodName, boolean usesDefault, String type, Object value) {
        // A null type falls back to "codeBlock" and a null value to the method name; for example,
        // TestSpec("v", "runB", false, null, null) stores type codeBlock with value "runB".
        super(name, type == null ? KIND_TEST : type, value == null ? methodName : value, usesDefault);
        this.methodName = methodName;
    }

    public String getMethodName() {
        return methodName;
    }

    @Override
    String getKind() {
        return KIND_TEST;
    }
}
