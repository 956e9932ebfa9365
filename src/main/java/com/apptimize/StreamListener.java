package com.apptimize;

class StreamListener implements StreamCallback {
  StreamListener(StreamConnection outer) {
    this.outer = outer;
  }
  final StreamConnection outer;

  @Override
  public void onOpen() {
    outer.handleOpen();
  }

  @Override
  public void onText(String resp) {
    outer.handleText(resp);
  }

  @Override
  public void onBytes(byte[] responseBytes) {
    outer.handleBytes(responseBytes);
  }

  @Override
  public void onClose(int code, String error) {
    outer.handleClose(error);
  }

  @Override
  public void onException(Exception e) {
    outer.handleException(e);
    outer.finish();
  }
}
