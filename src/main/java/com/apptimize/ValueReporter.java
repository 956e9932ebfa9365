/*
 * Reports a named value to an EventHub. A null name is ignored, the last name reported is kept in
 * currentName, and a ReportTask is posted under VALUE_REPORTED.
 */
package com.apptimize;

class ValueReporter {
    final EventHub hub;
    public String currentName;

    private ValueReporter(EventHub hub) {
        this.hub = hub;
        currentName = null;
    }

    public void report(final String name, final String value) {
        if (name == null) {
            return;
        }
        currentName = name;
        // An empty value is passed through as is; any other value is encrypted with the public key
        // first.
        String encryptedValue = "".equals(value) ? "" : PayloadCodec.encryptWithPublicKey(value);

        hub.post(DiagnosticType.VALUE_REPORTED,
                new ReportTask(this, name, encryptedValue));
    }
}
