package com.apptimize;

final class qm extends Settings2 {
    @Override
    public void run() {
        Dispatcher.submit(new qd(this));
    }
}
