package com.apptimize;

class qr extends Settings2 {
    final Database this$1;

    qr(Database helper) {
        this.this$1 = helper;
    }

    @Override
    public void run() {
        this.this$1.e = true;
        this.this$1.getWritableDatabase();
        this.this$1.e = false;
    }
}
