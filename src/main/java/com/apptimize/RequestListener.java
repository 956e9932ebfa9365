/*
 * Callbacks for a request's lifecycle: start, payload sent, finish and complete. It also covers
 * user id and whitelist changes, cancellation, and queuing further builders by priority.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

interface RequestListener {

  void onStart();

  void onPayloadSent(List<JSONObject> events, HttpURLConnection connection);

  void onFinish();

  void onUserIdChanged(String userId);

  void onComplete();

  void cancel();

  void onWhitelistChanged(Set<TrackingType> whitelist);

  boolean isCancelled();

  void enqueue(RequestBuilder<?, ?> request, Priority priority);
}
