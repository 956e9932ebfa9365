/*
 * Holds an id, a name, success and failure counters that start at zero, and a request slot array
 * sized by DebugLog.slotCount.
 */
package com.apptimize;

/* package */
class Bucket {
  final DebugLog debugLog;

  Bucket(DebugLog debugLog,  long id, String name) {
    this.debugLog = debugLog;
    this.successCount = 0;
    this.failureCount = 0;
    this.entries = new PendingRequest[DebugLog.slotCount];

    this.id = id;
    this.name = name;
  }

  /**
   * Prints the id, successCount and failureCount separated by spaces; the name is left out.
   */
  @Override
  public String toString() {
    return "" + id + " " + successCount + " " + failureCount;
  }

  long id;
  String name;
  int successCount;
  int failureCount;
  PendingRequest[] entries;
}
