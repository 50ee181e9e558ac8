package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.utils.ReloadTriggers;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Describes where a screen, block or badge gets its rows: a show or a query of the event database
 * (or of a remote database), the query parameters, how the response is taken and what reloads it.
 * Read from the JSON keys "ds", "in_slots_ds" and "badge.ds". Serializable, so it can travel in a
 * Bundle with its nav document.
 */
public class DataSource implements Serializable, Cloneable {

    private static final long serialVersionUID = 6720514913372251934L;

    /**
     * Mutable: screens put paging, search and filter values in before each load.
     */
    @JsonProperty("params")
    protected HashMap<String, Object> mParams = new HashMap<>();

    @JsonProperty("enabled")
    protected Boolean mEnabled;

    @JsonProperty("reload_triggers")
    protected ReloadTriggers mReloadTriggers;

    @JsonProperty("render_response")
    protected Boolean mRenderResponse;

    @JsonProperty("remote_db_name")
    protected String mRemoteDbName;

    @JsonProperty("remote_db_url")
    protected String mRemoteDbUrl;

    /** Name of a show (server-side rendering of one document) to run instead of a query. */
    @JsonProperty("show")
    protected String mShow;

    /** Name of the query (view) of the database that returns the rows. */
    @JsonProperty("view")
    protected String mView;

    /** Id of the document read by a show or by a raw-document source. */
    @JsonProperty("doc_id")
    protected String mDocId;

    @JsonProperty("raw_document")
    protected boolean mRawDocument;

    @JsonProperty("raw_response")
    protected boolean mRawResponse;

    // Camera screens: the options of the camera and of the photo library, and which opens first.
    @JsonProperty("camera")
    protected Map<String, Object> mCamera;

    @JsonProperty("library")
    protected Map<String, Object> mLibrary;

    @JsonProperty("default")
    protected String mDefault;

    public DataSource() {
        super();
    }

    /**
     * Never null; a JSON null or missing "params" gives an empty map that is kept, so values put
     * into it reach the next load.
     */
    public Map<String, Object> getParams() {
        if (mParams == null) {
            mParams = new HashMap<>();
        }
        return mParams;
    }

    public void setParams(Map<String, Object> params) {
        mParams = params == null ? new HashMap<>() : new HashMap<>(params);
    }

    /**
     * The same source with a params map of its own, so values put into this one later (e.g. the
     * page of the next load) do not reach a load that uses the copy.
     */
    public DataSource copy() {
        try {
            final DataSource copy = (DataSource) clone();
            copy.mParams = new HashMap<>(getParams());
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** Enabled unless the JSON says "enabled": false. */
    public boolean isEnabled() {
        return mEnabled == null || mEnabled;
    }

    /** Never null: a source without triggers gets an empty set, which reloads on nothing. */
    public ReloadTriggers getReloadTriggers() {
        return mReloadTriggers == null ? new ReloadTriggers() : mReloadTriggers;
    }

    /** Responses are rendered into the views unless "render_response" is false. */
    public boolean shouldRenderResponse() {
        return mRenderResponse == null || mRenderResponse;
    }

    /** Never null; empty when the source reads the event database. */
    public String getRemoteDbName() {
        return mRemoteDbName == null ? "" : mRemoteDbName;
    }

    /** Never null; empty when the source reads the event database. */
    public String getRemoteDbUrl() {
        return mRemoteDbUrl == null ? "" : mRemoteDbUrl;
    }

    public String getShow() {
        return mShow;
    }

    public String getView() {
        return mView;
    }

    public String getDocId() {
        return mDocId;
    }

    public boolean isRawDocument() {
        return mRawDocument;
    }

    public boolean isRawResponse() {
        return mRawResponse;
    }

    public Map<String, Object> getCamera() {
        return mCamera;
    }

    public Map<String, Object> getLibrary() {
        return mLibrary;
    }

    /** Never null, so callers can compare it directly ("library" or "camera"). */
    public String getDefault() {
        return mDefault == null ? "" : mDefault;
    }

    @JsonIgnore
    @Override
    public String toString() {
        return "DataSource{show='" + mShow + "', view='" + mView + "', docId='" + mDocId
                + "', params=" + mParams + ", remoteDb='" + mRemoteDbName + "'}";
    }
}
