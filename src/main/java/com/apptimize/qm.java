package com.apptimize;

final class qm extends ox {
    @Override
    public void run() {
        ce.g(new qd(this));
    }
}
