/*
 * Requests each URL in a list through the ApiClient with an empty second argument, logging each
 * URL verbosely and handing each response to an ApiResponseCallback tied to this task.
 */
package com.apptimize;

import java.util.List;

final class FetchUrlsRunnable extends BaseRunnable {

    private static final String fetchLogPrefix = "".intern();

    final List urls;
    final ApiClient apiClient;
    final String urlsHash;

    FetchUrlsRunnable(final List urls, final ApiClient apiClient, final String urlsHash) {
        this.urls = urls;
        this.apiClient = apiClient;
        this.urlsHash = urlsHash;
    }

    @Override
    public void run() {

        int level;
        level = BuildFlags.level;

        // Elements are cast to String as they are read, so a non-string element throws
        // ClassCastException; when BuildFlags.level is nonzero only the first URL is requested.
        for (String url : (List<String>) urls) {

            Log.verbose(SessionManager.TAG, fetchLogPrefix+url);
            apiClient.request(url, "", new ApiResponseCallback(this));

            if (level != 0) {
                break;
            }
        }
    }
}
