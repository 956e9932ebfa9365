/*
 * Adapts stream callbacks onto a StreamConnection, passing open, text, bytes, close and exception
 * events to the matching handler.
 */
package com.apptimize;

class StreamListener implements StreamCallback {
  StreamListener(StreamConnection connection) {
    this.connection = connection;
  }
  final StreamConnection connection;

  @Override
  public void onOpen() {
    connection.handleOpen();
  }

  @Override
  public void onText(String text) {
    connection.handleText(text);
  }

  @Override
  public void onBytes(byte[] bytes) {
    connection.handleBytes(bytes);
  }

  @Override
  public void onClose(int code, String reason) {
    // The close code is dropped; only the reason reaches the connection.
    connection.handleClose(reason);
  }

  @Override
  public void onException(Exception e) {
    connection.handleException(e);
    // An exception also finishes the connection, which no other callback here does.
    connection.finish();
  }
}
