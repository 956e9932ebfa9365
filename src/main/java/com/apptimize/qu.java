package com.apptimize;

final class qu extends Settings2 {
    final String val$experimentName;
    final String val$variationMethodName;

    qu(String experimentName, String variationMethodName) {
        this.val$experimentName = experimentName;
        this.val$variationMethodName = variationMethodName;
    }

    @Override
    public void run() {
        Dispatcher.execute(new qf(this));
    }
}
