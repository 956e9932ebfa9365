/*
 * Task that wraps one name/value pair in a new single-entry map and hands it to the reporter's hub
 * as a VALUE_REPORTED diagnostic. The value goes out unchanged.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports a named value (already encoded for upload) through the hub.
 */
class ReportTask extends BaseRunnable {
    final ValueReporter reporter;
    final String name;
    final String value;

    ReportTask(ValueReporter reporter, String name, String value) {
        this.reporter = reporter;
        this.name = name;
        this.value = value;
    }

    @Override
    public void run() {
        Map<String, Object> details = new HashMap<String, Object>();
        details.put(name, value);
        reporter.hub.report(DiagnosticType.VALUE_REPORTED, details);
    }
}
