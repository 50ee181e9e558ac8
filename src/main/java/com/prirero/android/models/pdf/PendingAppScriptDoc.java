package com.prirero.android.models.pdf;

import com.prirero.android.api.PrireRoDocument;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.prirero.android.metadata.DocsId;

/**
 * The app script a live push left for an event that was not active: kept in the event's key-value
 * store under {@link DocsId#PENDING_APP_SCRIPT} until the event is active and the app visible.
 */
public class PendingAppScriptDoc extends PrireRoDocument {

    private static final long serialVersionUID = 1L;

    private AppScriptInfo scriptInfo;

    public PendingAppScriptDoc() {
        setId(DocsId.PENDING_APP_SCRIPT);
    }

    public AppScriptInfo getScriptInfo() {
        return scriptInfo;
    }

    public void setScriptInfo(AppScriptInfo scriptInfo) {
        this.scriptInfo = scriptInfo;
    }
}
