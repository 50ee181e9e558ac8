/*
 * A Jackson-mapped value holder: the object mapper fills the three fields from JSON, unknown keys
 * are skipped, and the getters only read them back.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Replication settings sent with the event ("replsettings"). The type is one of the strings of
 * ReplicationData.ReplicationType ("repeated", "cont", ...).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReplSettings implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("type")
    protected String type;

    /**
     * A missing "batch_size" leaves the int default 0.
     */
    @JsonProperty("batch_size")
    protected int batchSize;

    /**
     * Boxed so that a missing key reads as null, apart from an explicit false.
     */
    @JsonProperty("ignore_removed")
    protected Boolean ignoreRemoved;

    public ReplSettings() {
    }

    public String getType() {
        return type;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public Boolean isIgnoreRemoved() {
        return ignoreRemoved;
    }

    @Override
    public String toString() {
        return "ReplSettings{type='" + type + "', batchSize=" + batchSize + ", ignoreRemoved=" + ignoreRemoved + '}';
    }
}
