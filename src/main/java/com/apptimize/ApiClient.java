/*
 * request performs one blocking GET on the calling thread and reports exactly one outcome. On
 * success it calls onResponse with the parsed body and the still-open connection; otherwise it
 * calls onFailure with the URL and the cause. The connection is disconnected in finally after the
 * callback returns, so a callback must take what it needs from the connection before returning.
 */
package com.apptimize;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GETs a JSON document and hands it, with its connection, to the callback (on the calling thread).
 */
class ApiClient {
    /**
     * The session manager that ApiResponseCallback reaches through fetch.apiClient to record a
     * response.
     */
    final SessionManager manager;

    ApiClient(SessionManager manager) {
        this.manager = manager;
    }

    void request(String url, String accept, ApiResponseCallback callback) {
        // The thread's network traffic is tagged before the connection is opened.
        AppUtils.tagThreadForTraffic();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read timeouts are 15 seconds each. A timeout surfaces as an IOException
            // and goes to onFailure.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Accept", accept);
            int code = connection.getResponseCode();
            // Any status outside 2xx fails without reading the body; for example, 304 gives "HTTP
            // 304".
            if (code < 200 || code >= 300) {
                callback.onFailure(url, new IOException("HTTP " + code));
                return;
            }
            byte[] body = PayloadCodec.readStream(connection.getInputStream());
            // The body is decoded as UTF-8 whatever charset the server declares. A body that isn't
            // a JSON object throws JSONException, which is also reported as a failure.
            callback.onResponse(new JSONObject(new String(body, Charset.forName("UTF-8"))), connection);
        } catch (IOException e) {
            callback.onFailure(url, e);
        } catch (JSONException e) {
            callback.onFailure(url, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
