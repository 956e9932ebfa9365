package com.apptimize;

import java.util.Iterator;
import java.util.List;

class BatchFlushTask
extends Settings2 {
    final int val$batchNumber;
    final ScheduledRunner this$0;

    BatchFlushTask(ScheduledRunner runner, int batchNumber) {
        this.this$0 = runner;
        this.val$batchNumber = batchNumber;
    }

    @Override
    public void run() {
        int flag = BuildFlags.mode;
        List list = (List)this.this$0.pendingBatches.remove(Integer.valueOf(this.val$batchNumber));
        if (list == null) return;
        Iterator iterator = list.iterator();
        do {
            if (!iterator.hasNext()) return;
            Settings2 settings2 = (Settings2)iterator.next();
            settings2.run();
        } while (flag == 0);
    }
}
