package com.prirero.android.utils.analytics.events;

import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.utils.analytics.properties.ShareDocumentProperty;

/**
 * The person shared the document shown by a nav screen; the document is named by the id of its
 * nav doc (null when there is no nav doc).
 */
public class ShareDocumentEvent extends Event {

    public static final String EVENT_NAME = "share_document_evt";

    public ShareDocumentEvent(NavDoc navDoc) {
        super(EVENT_NAME);
        setProperty(new ShareDocumentProperty(navDoc == null ? null : navDoc.getId()));
    }

    @Override
    public ShareDocumentProperty getProperty() {
        return super.getProperty();
    }
}
