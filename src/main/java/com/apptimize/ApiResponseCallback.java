/*
 * onResponse marks the session manager as having received a response, then runs a
 * ResponseHandlerRunnable with the body, the connection and the fetch's urlsHash. onFailure only
 * logs a warning and leaves received unchanged.
 */
package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Receives the answer to one metadata request of a {@link FetchUrlsRunnable}.
 */
class ApiResponseCallback {
    final FetchUrlsRunnable fetch;

    ApiResponseCallback(FetchUrlsRunnable fetch) {
        this.fetch = fetch;
    }

    void onResponse(JSONObject response, HttpURLConnection connection) {
        SessionManager manager = fetch.apiClient.manager;
        manager.received = true;
        // run() is called directly, so handling finishes on the request thread before ApiClient
        // disconnects the connection.
        new ResponseHandlerRunnable(manager, response, connection, fetch.urlsHash).run();
    }

    void onFailure(String url, Exception e) {
        Log.warn(SessionManager.TAG, "Metadata request failed: " + url, e);
    }
}
