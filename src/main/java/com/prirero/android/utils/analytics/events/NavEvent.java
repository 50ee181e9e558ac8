package com.prirero.android.utils.analytics.events;

import android.os.SystemClock;
import android.text.TextUtils;

import com.prirero.android.models.DataSource;
import com.prirero.android.utils.analytics.properties.NavProperty;

/**
 * The visit of one nav screen: started when the screen shows, stopped when it goes away
 * (TimedEvent), with the screen's data source and how long that source took to load.
 */
public class NavEvent extends TimedEvent {

    public static final String EVENT_NAME = "nav_evt";

    public static final String DS_TYPE_SHOW = "show";
    public static final String DS_TYPE_VIEW = "view";
    public static final String DS_TYPE_DOC = "doc";

    private long dsLoadStartedAt = -1;

    /**
     * @param id           the nav doc id of the screen
     * @param documentId   the document shown by the screen, if any
     * @param documentType the kind of screen (its nav type)
     */
    public NavEvent(String id, String documentId, String documentType) {
        super(EVENT_NAME);
        NavProperty property = getProperty();
        property.setId(id);
        property.setDocumentId(documentId);
        property.setDocumentType(documentType);
    }

    /**
     * Records what kind of source the screen loads from (a show, a view or a single document, in
     * that order) and the remote database it reads, if any. A null source clears both.
     */
    public void setDs(DataSource ds) {
        NavProperty property = getProperty();
        if (ds == null) {
            property.setDsType(null);
            property.setRequestUrl(null);
            return;
        }
        if (!TextUtils.isEmpty(ds.getShow())) {
            property.setDsType(DS_TYPE_SHOW);
        } else if (!TextUtils.isEmpty(ds.getView())) {
            property.setDsType(DS_TYPE_VIEW);
        } else if (!TextUtils.isEmpty(ds.getDocId())) {
            property.setDsType(DS_TYPE_DOC);
        } else {
            property.setDsType(null);
        }
        property.setRequestUrl(TextUtils.isEmpty(ds.getRemoteDbUrl()) ? null : ds.getRemoteDbUrl());
    }

    public void dsLoadStarted() {
        dsLoadStartedAt = SystemClock.elapsedRealtime();
    }

    /**
     * Only the first load after dsLoadStarted() is measured; reloads without a new start are not.
     */
    public void dsLoadFinished() {
        if (dsLoadStartedAt < 0) {
            return;
        }
        getProperty().setDsLoadDuration(SystemClock.elapsedRealtime() - dsLoadStartedAt);
        dsLoadStartedAt = -1;
    }
}
