/*
 * Initializes a ResultsManager, then passes it a list of posted entries and an HttpURLConnection
 * through sendEntries; every run calls initialization first, before any entries are sent.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

class ProcessPostedEntriesRunnable extends BaseRunnable {

    final ResultsManager parent;
    final List postedEntries;
    final HttpURLConnection httpURLConnection;

    ProcessPostedEntriesRunnable(final ResultsManager parent, final List list,
                                 final HttpURLConnection httpURLConnection) {
        this.parent = parent;
        this.postedEntries = list;
        this.httpURLConnection = httpURLConnection;
    }

    @Override
    public void run() {
        parent.ensureInitialized();
        parent.sendEntries(postedEntries, httpURLConnection);
    }
}
