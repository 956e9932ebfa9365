/*
 * Contract for the handler of one editor socket, with one method for each event the socket can
 * report.
 */
package com.apptimize;

/**
 * Events of one editor socket: the handshake is complete, a text or binary message arrived, the peer closed the
 * link (code and reason), or the link failed.
 */
interface StreamCallback {
    void onOpen();

    void onText(String text);

    void onBytes(byte[] bytes);

    void onClose(int code, String reason);

    void onException(Exception e);
}
