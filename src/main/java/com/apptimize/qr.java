package com.apptimize;

class qr extends Settings2 {
    final q4 this$1;

    qr(q4 helper) {
        this.this$1 = helper;
    }

    @Override
    public void run() {
        this.this$1.this$0.e = true;
        this.this$1.this$0.getWritableDatabase();
        this.this$1.this$0.e = false;
    }
}
