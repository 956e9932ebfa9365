package com.apptimize;

class PendingRequest {
  String url;
  long timestamp;
  NetworkRequest request;
  final DebugLog owner;

  PendingRequest(DebugLog owner) {
    this.owner = owner;
  }

}
