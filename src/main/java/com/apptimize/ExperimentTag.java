package com.apptimize;

class ExperimentTag {
    public String name;
    public int type;
    public String value;
    public int id;

    public ExperimentTag(String name, int type, String value, int id) {
        this.name = name;
        this.type = type;
        this.value = value;
        this.id = id;
    }
}
