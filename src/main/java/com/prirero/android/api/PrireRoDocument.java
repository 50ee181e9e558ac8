/*
 * Holds the CouchDB-style _id and _rev of a stored document, mapped to JSON by Jackson and
 * Java-serializable.
 */
package com.prirero.android.api;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class PrireRoDocument implements Serializable {

    @JsonProperty("_id")
    protected String id;

    @JsonProperty("_rev")
    protected String revision;

    @JsonIgnore
    public boolean isNew() {
        // A missing revision means the document has not been saved yet.
        return revision == null;
    }

    @JsonIgnore
    public String getId() {
        return id;
    }

    @JsonIgnore
    public String getRevision() {
        return revision;
    }

    public void setId(String id) {
        // The ID can be set only once; later values and empty values are ignored, while the
        // revision accepts any non-empty value.
        if (this.id == null && !TextUtils.isEmpty(id)) this.id = id;
    }

    public void setRevision(String revision) {
        if (!TextUtils.isEmpty(revision)) this.revision = revision;
    }

}
