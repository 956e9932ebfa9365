/*
 * Works as a step in metadata processing. process builds the list of distinct group URLs from the
 * session config's attribute templates and the session properties. If there are any, it fetches
 * them on a background executor, stores the results, and only then runs the next step; with none,
 * it runs the next step at once on the calling thread. The groups map is replaced whole under this
 * object's lock, so a reader gets either the old map or the new one. Until setSessionProvider is
 * called, no URL is built.
 */
package com.apptimize;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The remote audience groups: before new metadata is evaluated, each audience URL template of the config is
 * filled from the session's properties and fetched; the response (a JSON array of the user's group names) is
 * kept under the URL, which is how the evaluation context looks groups up.
 */
class ListenerRegistry implements DataSource {
    private static final String TAG = ListenerRegistry.class.getSimpleName();
    /**
     * Used for both the connect timeout and the read timeout, 10 seconds each.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    private SessionSource sessionProvider;
    /**
     * Starts as an empty map, so getGroups never returns null.
     */
    private Map<String, Set<String>> groups = Collections.emptyMap();

    synchronized void setSessionProvider(SessionSource sessionProvider) {
        this.sessionProvider = sessionProvider;
    }

    DataSource getStateListener() {
        return this;
    }

    /**
     * @return the fetched groups, by URL
     */
    synchronized Map<String, Set<String>> getGroups() {
        // The map is unmodifiable and never changed in place, so callers can keep reading it after
        // the lock is released.
        return groups;
    }

    @Override
    public void process(StateSource metaData, final BaseRunnable next) {
        final List<String> urls = groupUrls(metaData);
        if (urls.isEmpty()) {
            next.run();
            return;
        }
        ExecutorHolder.background.submit(new Runnable() {
            @Override
            public void run() {
                fetchAll(urls);
                // The next step runs on the background thread once all fetches are done, whether
                // or not they succeeded.
                next.run();
            }
        });
    }

    private List<String> groupUrls(StateSource metaData) {
        List<String> urls = new ArrayList<String>();
        SessionSource source;
        // The provider is read under the lock and used outside it.
        synchronized (this) {
            source = sessionProvider;
        }
        if (source == null) {
            return urls;
        }
        EvalContext session = source.getSession();
        // A session with no config, or a config with no attributes, yields no URLs.
        Map<String, String> templates = session.getConfig() == null ? null : session.getConfig().getAttributes();
        if (templates == null) {
            return urls;
        }
        // Only the template values are used; the attribute names play no part.
        for (String template : templates.values()) {
            try {
                String url = Condition.buildUrl(template, session.getProperties(), metaData.getPriority());
                // A null URL is skipped, and duplicates are dropped: two templates that fill to
                // the same URL are fetched once.
                if (url != null && !urls.contains(url)) {
                    urls.add(url);
                }
            } catch (Exception e) {
                // A template that throws is logged and skipped without affecting the others.
                Log.warn(TAG, template, e);
            }
        }
        return urls;
    }

    private void fetchAll(List<String> urls) {
        Map<String, Set<String>> fetched = new HashMap<String, Set<String>>();
        Map<String, Set<String>> previous = getGroups();
        for (String url : urls) {
            Set<String> members = fetch(url);
            // A failed fetch falls back to the previous result for that URL, so a network error
            // keeps the known membership. URLs no longer in the list are left out of the new map.
            if (members == null) {
                members = previous.get(url);
            }
            if (members != null) {
                fetched.put(url, members);
            }
        }
        synchronized (this) {
            // Swapped in whole after every fetch has finished, so readers never see a half-filled
            // map.
            groups = Collections.unmodifiableMap(fetched);
        }
    }

    private static Set<String> fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // Any status other than 200 counts as a failure and returns null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.warn(TAG, url + " " + connection.getResponseCode());
                return null;
            }
            // The body is read as UTF-8 and must be a JSON array; for example, ["a","b"] gives the
            // set {a, b}.
            JSONArray array = new JSONArray(new String(PayloadCodec.readStream(connection.getInputStream()), "UTF-8"));
            Set<String> members = new HashSet<String>();
            for (int i = 0; i < array.length(); i++) {
                members.add(array.getString(i));
            }
            return Collections.unmodifiableSet(members);
        } catch (IOException | JSONException e) {
            Log.warn(TAG, url, e);
            return null;
        } finally {
            // Runs on every path, success or failure.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
