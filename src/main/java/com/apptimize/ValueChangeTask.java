/*
 * Runnable that carries the details of one changed call result. When run, it passes only the code
 * block key and the new value to the hub's onValueChanged. The method name, the parameters and the
 * old value are kept as fields but are not used by run.
 */
package com.apptimize;

/**
 * A call applied in the hub's process gave another checksum than in the process that made it: the hub tells
 * the other processes the new checksum, so that those that differ reload.
 */
class ValueChangeTask extends BaseRunnable {
    final ProcessMessageHub owner;
    final String codeBlockKey;
    final String methodName;
    final Object[] params;
    final long oldValue;
    final long newValue;

    ValueChangeTask(ProcessMessageHub owner, String codeBlockKey, String methodName, Object[] params, long oldValue, long newValue) {
        this.owner = owner;
        this.codeBlockKey = codeBlockKey;
        this.methodName = methodName;
        this.params = params;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    @Override
    public void run() {
        owner.onValueChanged(codeBlockKey, newValue);
    }
}
