/*
 * Holds the id of the shared document, fixed at construction; ShareDocumentEvent passes null when
 * there is no nav doc.
 */
package com.prirero.android.utils.analytics.properties;

/**
 * The document that was shared.
 */
public class ShareDocumentProperty extends EventProperty {

    private final String documentId;

    public ShareDocumentProperty(String documentId) {
        super();
        this.documentId = documentId;
    }

    public String getDocumentId() {
        return documentId;
    }
}
