package com.apptimize;

final class qw extends Settings2 {
    @Override
    public void run() {
        if (Apptimize.s != null) {
            Apptimize.s.o();
        }
        if (Apptimize.t != null) {
            if (Apptimize.t.e() != null) {
                Apptimize.t.e().t();
            }
            ns syncManager = Apptimize.t.k();
            if (syncManager != null) {
                syncManager.d();
            }
            kj bindingRegistry = Apptimize.t.f();
            if (bindingRegistry != null) {
                bindingRegistry.c();
            }
        }
    }
}
