/*
 * A task that passes the encoding failure to the SDK's diagnostics reporter as a parse error; the
 * store and entry are kept, but only the exception is sent.
 */
package com.apptimize;

import org.json.JSONException;

/**
 * Reports a variable whose value could not be encoded for storage.
 */
class ErrorReporter extends BaseRunnable {
    final VariableStore store;
    final VariableEntry<?> entry;
    final JSONException exception;

    ErrorReporter(VariableStore store, VariableEntry<?> entry, JSONException exception) {
        this.store = store;
        this.entry = entry;
        this.exception = exception;
    }

    @Override
    public void run() {
        store.sdk.getErrorReporter().report(DiagnosticType.PARSE_ERROR, exception);
    }
}
