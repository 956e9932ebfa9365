/*
 * A fetch is posted to the executor. Each attempt clears received, runs a FetchUrlsRunnable over
 * all URLs on the current thread, and reports whether received turned true in the meantime.
 * refreshing is raised on every attempt and lowered by completeConnection, and resumed is lowered
 * on restart and on failure. Both flags are static, so they are shared by every instance.
 */
package com.apptimize;

import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONObject;

/**
 * Fetches the experiment metadata from the configured URLs and hands it to the experiment manager.
 * A fetch runs on the given executor: two attempts over every URL (see {@link RetryConnectionRunnable}).
 */
class SessionManager {
    static final String TAG = SessionManager.class.getSimpleName();

    /** Lets a caller take over a metadata response before it is parsed. */
    interface ResponseInterceptor {
        void intercept(JSONObject response);

        boolean isHandled();
    }

    private static volatile boolean refreshing;
    private static volatile boolean resumed;

    final ApptimizeClient client;
    final ExperimentManager experimentManager;
    ResponseInterceptor responseInterceptor;
    private final List<String> urls;
    private final String urlsHash;
    private final ApiClient apiClient;
    private final Executor executor;
    volatile boolean received;

    SessionManager(ApptimizeClient client, ExperimentManager experimentManager, List<String> urls, Executor executor) {
        this.client = client;
        this.experimentManager = experimentManager;
        this.urls = urls;
        // The checksum of the URL list is computed once here as a decimal string, so later changes
        // to the list do not change it.
        this.urlsHash = Long.toString(PayloadCodec.checksumOf(urls));
        this.apiClient = new ApiClient(this);
        this.executor = executor;
    }

    static void setRefreshing(boolean value) {
        refreshing = value;
    }

    static void setResumed(boolean value) {
        resumed = value;
    }

    /** Starts a metadata fetch. */
    void sync() {
        this.executor.execute(new RetryConnectionRunnable(this, this.client));
    }

    /** The live editor asked for fresh metadata. */
    void restart() {
        // resumed is lowered before the new fetch is posted.
        setResumed(false);
        sync();
    }

    /** Requests every URL once; true when a response arrived. */
    boolean attemptConnection() {
        setRefreshing(true);
        // Reset before the fetch so that a response from an earlier attempt cannot make this one
        // look successful. The field is volatile, so a write from any thread is seen here.
        this.received = false;
        // run is called directly, not posted, so this method returns only after the runnable has
        // gone over the URLs.
        new FetchUrlsRunnable(this.urls, this.apiClient, this.urlsHash).run();
        return this.received;
    }

    void handleConnectionFailure() {
        setResumed(false);
    }

    void completeConnection() {
        setRefreshing(false);
    }
}
