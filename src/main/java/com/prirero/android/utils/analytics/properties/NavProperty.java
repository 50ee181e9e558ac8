package com.prirero.android.utils.analytics.properties;

/**
 * Properties of a screen visit: which screen (id, document id and type), how long it was shown,
 * whether the device was online, and how its data source loaded. Durations are in milliseconds; 0
 * and null mean "not measured" and are left out by the back-ends.
 */
public class NavProperty extends EventProperty {

    public static final String CONNECTION_ONLINE = "online";
    public static final String CONNECTION_OFFLINE = "offline";

    private String id;
    private boolean doNotTrack;
    private long duration;
    private String documentId;
    private String documentType;
    private String connectionMode;
    private long dsLoadDuration;
    private String dsType;
    private String asPath;
    private String requestUrl;

    public NavProperty() {
        super();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * A do-not-track visit is handled by the back-ends without being sent.
     */
    public boolean isDoNotTrack() {
        return doNotTrack;
    }

    public void setDoNotTrack(boolean doNotTrack) {
        this.doNotTrack = doNotTrack;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public String getConnectionMode() {
        return connectionMode;
    }

    public void setConnectionMode(String connectionMode) {
        this.connectionMode = connectionMode;
    }

    public long getDsLoadDuration() {
        return dsLoadDuration;
    }

    public void setDsLoadDuration(long dsLoadDuration) {
        this.dsLoadDuration = dsLoadDuration;
    }

    public String getDsType() {
        return dsType;
    }

    public void setDsType(String dsType) {
        this.dsType = dsType;
    }

    public String getAsPath() {
        return asPath;
    }

    public void setAsPath(String asPath) {
        this.asPath = asPath;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }
}
