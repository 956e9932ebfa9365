/*
 * Holds a message's checksum and a locally computed checksum, and on run hands itself to a
 * ChecksumHandlerRunnable dispatched under the MessageHandler tag.
 */
package com.apptimize;

class ChecksumCheckRunnable extends BaseRunnable {

    final MessageHandler owner;
    final String name;
    final long msgChecksum;
    final long myChecksum;

    ChecksumCheckRunnable(MessageHandler owner, String name, long checksum, long myChecksum) {
        this.owner = owner;
        this.name = name;
        this.msgChecksum = checksum;
        this.myChecksum = myChecksum;
    }

    @Override
    public void run() {
        TaskDispatcher.dispatch(MessageHandler.TAG, new ChecksumHandlerRunnable(this));
    }
}
