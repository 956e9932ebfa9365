package com.apptimize;

import java.net.URI;

class LoadTask
extends Settings2 {
    final URI val$uri;
    final int val$batchNumber;
    final RemoteImageCache this$0;

    LoadTask(RemoteImageCache cache, URI uRI, int batchNumber) {
        this.this$0 = cache;
        this.val$uri = uRI;
        this.val$batchNumber = batchNumber;
    }

    @Override
    public void run() {
        this.this$0.load(this.val$uri, this.val$batchNumber);
    }
}
