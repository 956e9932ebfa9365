/*
 * Supplies sessions by passing each getSession call to the ExperimentManager's createEvalContext.
 */
package com.apptimize;

public class SessionProvider implements SessionSource
{
    final ExperimentManager experimentManager;

    public SessionProvider(final ExperimentManager experimentManager) {
        super();
        this.experimentManager = experimentManager;
    }

    @Override
    public EvalContext getSession() {
        return this.experimentManager.createEvalContext();
    }
}
