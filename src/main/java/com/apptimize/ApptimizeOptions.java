/*
 * Fluent builder of setup options: every setter stores its argument and returns this, so calls can
 * be chained before the object is passed to Apptimize.setup. The defaults are INFO logging, empty
 * properties, no metadata URLs, and null for the timeout and the device name. Setters accept null
 * and replace the whole Properties or list reference. The getters hand out the live objects, so
 * edits made through them change this object directly.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Options the app passes to Apptimize.setup.
 */
public class ApptimizeOptions {
    /** the levels of the SDK's log output */
    public enum LogLevel {
        VERBOSE, DEBUG, INFO, WARNING, ERROR, OFF
    }

    private Long updateMetaDataTimeout;
    private String deviceName;
    private LogLevel logLevel = LogLevel.INFO;
    private Properties properties = new Properties();
    private List<String> metadataUrls = new ArrayList<String>();

    /** how long setup waits for fresh experiment metadata, in ms (null: setup does not wait) */
    public Long getUpdateMetaDataTimeout() {
        return updateMetaDataTimeout;
    }

    /**
     * Stores the timeout as given; no range check is made here.
     */
    public ApptimizeOptions setUpdateMetaDataTimeout(Long timeoutMillis) {
        this.updateMetaDataTimeout = timeoutMillis;
        return this;
    }

    /** the name the live editor shows for this device (null: the model and the start of the install id) */
    public String getDeviceName() {
        return deviceName;
    }

    public ApptimizeOptions setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public ApptimizeOptions setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    /** the SDK properties (server URL, environment, intervals); checked at setup */
    public Properties getProperties() {
        return properties;
    }

    public ApptimizeOptions setProperties(Properties properties) {
        this.properties = properties;
        return this;
    }

    /** the URLs that the experiment metadata is fetched from (none: the SDK keeps its stored state) */
    public List<String> getMetadataUrls() {
        return metadataUrls;
    }

    public ApptimizeOptions setMetadataUrls(List<String> metadataUrls) {
        this.metadataUrls = metadataUrls;
        return this;
    }
}
