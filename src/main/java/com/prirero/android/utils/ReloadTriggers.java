package com.prirero.android.utils;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What reloads a data source: changes of the listed documents ("docs", document ids) and in-app
 * notifications with the listed names ("notifications", e.g. "blocks:insert"). An empty instance
 * triggers nothing.
 */
public class ReloadTriggers implements Serializable {

    private static final long serialVersionUID = -2388461906224457513L;

    @JsonProperty("docs")
    protected List<String> mDocIds;

    @JsonProperty("notifications")
    protected List<String> mNotifications;

    public ReloadTriggers() {
        super();
    }

    public ReloadTriggers(List<String> docIds, List<String> notifications) {
        mDocIds = docIds == null ? null : new ArrayList<>(docIds);
        mNotifications = notifications == null ? null : new ArrayList<>(notifications);
    }

    public List<String> getDocIds() {
        return mDocIds == null ? Collections.<String>emptyList() : mDocIds;
    }

    public List<String> getNotifications() {
        return mNotifications == null ? Collections.<String>emptyList() : mNotifications;
    }

    public boolean isEmpty() {
        return getDocIds().isEmpty() && getNotifications().isEmpty();
    }

    @Override
    public String toString() {
        return "ReloadTriggers{docs=" + mDocIds + ", notifications=" + mNotifications + '}';
    }
}
