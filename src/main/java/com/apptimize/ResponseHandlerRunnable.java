/*
 * Handles a JSON server response: a response interceptor, if present, may consume it; otherwise
 * the response is parsed into an ExperimentDefinition and enrolled with the URL hash and a header
 * value read from the connection. Enrollment gets a SessionResumeTask built from this runnable as
 * its callback. JSON or config parse failures are logged at debug level and end the run without
 * enrolling.
 */
package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class ResponseHandlerRunnable extends BaseRunnable {

    private static final String[] responseStrings = new String[] {
            "".intern(),
            "".intern(),
            "".intern(),
    };
    final SessionManager manager;
    final JSONObject response;
    final HttpURLConnection httpURLConnection;
    final String urlsHash;

    ResponseHandlerRunnable(final SessionManager manager, final JSONObject response,
                            final HttpURLConnection urlConnection, final String urlHash) {
        this.manager = manager;
        this.response = response;
        this.httpURLConnection = urlConnection;
        this.urlsHash = urlHash;
    }

    @Override
    public void run() {

        ExperimentDefinition serverDefinition;

        try {
            if (manager.responseInterceptor != null) {
                manager.responseInterceptor.intercept(response);
                if (manager.responseInterceptor.isHandled()) {
                    // An intercepted response ends the refresh here, because no enrollment will
                    // follow.
                    SessionManager.setRefreshing(false);
                    return;
                }
            }

            serverDefinition = ExperimentDefinition.parse(response, manager.client);
            // The header is read only after parsing succeeds, so a parse failure never touches the
            // connection.
            final String etag = httpURLConnection.getHeaderField(responseStrings[2]);
            manager.experimentManager.enrollWithCallback(serverDefinition, urlsHash, etag, new SessionResumeTask(this));
        } catch (JSONException jsonException) {
            Log.debug(SessionManager.TAG, responseStrings[1], jsonException);
        } catch (ConfigParseException parseException) {
            Log.debug(SessionManager.TAG, responseStrings[0], parseException);
        }
    }
}
