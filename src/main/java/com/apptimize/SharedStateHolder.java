package com.apptimize;

class SharedStateHolder {

    public Settings2 instance;
    public volatile boolean isStarted = false;

    SharedStateHolder(Settings2 value) {
        instance = value;
    }
}
