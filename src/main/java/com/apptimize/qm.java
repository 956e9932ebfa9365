package com.apptimize;

final class qm extends Settings2 {
    @Override
    public void run() {
        ce.g(new qd(this));
    }
}
