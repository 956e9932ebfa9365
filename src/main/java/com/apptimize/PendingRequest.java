/*
 * Holds one HTTP request's URL, timestamp and connection, with a fixed owning DebugLog.
 */
package com.apptimize;

import java.net.HttpURLConnection;

class PendingRequest {
  String url;
  long timestamp;
  HttpURLConnection request;
  final DebugLog owner;

  PendingRequest(DebugLog owner) {
    this.owner = owner;
  }

}
