/*
 * Abstract view of the metadata behind an experiment state, where a subclass supplies the JSON
 * form, sequence number, upload targets and config sets.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The metadata an Experiment state was built from.
 */
public abstract class StateSource {

    public abstract JSONObject toJson() throws JSONException;

    /** the sequence number of the metadata */
    public abstract int getPriority();

    /** the targets the results are uploaded to */
    public abstract List<String> getKeys();

    public abstract List<ConfigSet> getBundles();
}
