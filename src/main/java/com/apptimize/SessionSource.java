/*
 * Called whenever an evaluation context for the current session is needed.
 */
package com.apptimize;

/**
 * Supplies the evaluation context of the current session on demand.
 */
interface SessionSource {
    EvalContext getSession();
}
