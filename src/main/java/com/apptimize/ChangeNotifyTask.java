package com.apptimize;

import java.util.Iterator;

class ChangeNotifyTask
extends Settings2 {
    final NotifyScheduleTask this$1;

    ChangeNotifyTask(NotifyScheduleTask notifyScheduleTask) {
        this.this$1 = notifyScheduleTask;
    }

    @Override
    public void run() {
        boolean stop = BaseJsonPayload.flag;
        Iterator iterator = this.this$1.this$0.changeListeners.iterator();
        do {
            if (!iterator.hasNext()) return;
            Task changeListener = (Task)iterator.next();
            changeListener.execute();
        } while (!stop);
    }
}
