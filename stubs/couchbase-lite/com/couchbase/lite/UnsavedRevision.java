// Stand-in for Couchbase Lite 1.x com.couchbase.lite.UnsavedRevision (an editable new revision, saved with save()).
package com.couchbase.lite;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UnsavedRevision extends Revision {
    private final String parentRevisionId;
    private Map<String, Object> properties;
    private boolean deletion;

    UnsavedRevision(Document document, SavedRevision parent) {
        super(document);
        this.parentRevisionId = parent != null ? parent.getId() : null;
        this.properties = new HashMap<>();
        if (parent != null) {
            properties.putAll(parent.getUserProperties());
            for (Attachment attachment : parent.getAttachments()) {
                attachments.put(attachment.getName(), attachment);
            }
        }
    }

    @Override
    public String getId() {
        return null;
    }

    public String getParentId() {
        return parentRevisionId;
    }

    @Override
    public boolean isDeletion() {
        return deletion;
    }

    public void setIsDeletion(boolean deletion) {
        this.deletion = deletion;
    }

    @Override
    Map<String, Object> getBody() {
        Map<String, Object> body = new HashMap<>(properties);
        body.put("_id", document.getId());
        if (deletion) {
            body.put("_deleted", true);
        }
        return body;
    }

    /** Replaces the properties; "_attachments" in them is ignored (use setAttachment). */
    public void setProperties(Map<String, Object> newProperties) {
        // Keys starting with '_' are dropped, so "_deleted": true here marks no deletion
        // (setIsDeletion does); Couchbase Lite keeps the map whole, with its "_" keys.
        properties = new HashMap<>();
        for (Map.Entry<String, Object> entry : newProperties.entrySet()) {
            if (!entry.getKey().startsWith("_")) {
                properties.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public void setUserProperties(Map<String, Object> userProperties) {
        setProperties(userProperties);
    }

    /** Editable properties of this revision (no "_" keys). */
    @Override
    public Map<String, Object> getProperties() {
        return properties;
    }

    /** Reads the whole stream now into the database's attachment folder, and closes it. */
    public void setAttachment(String name, String contentType, InputStream content) {
        // Stores at once and throws IllegalStateException on failure; Couchbase Lite keeps the
        // stream and reads it at save.
        try {
            attachments.put(name, getDatabase().storeAttachment(name, contentType, content));
        } catch (CouchbaseLiteException e) {
            throw new IllegalStateException("Unable to store attachment " + name, e);
        }
    }

    public void removeAttachment(String name) {
        attachments.remove(name);
    }

    public SavedRevision save() throws CouchbaseLiteException {
        return document.putRevision(parentRevisionId, properties, deletion,
                Collections.unmodifiableMap(new HashMap<>(attachments)));
    }
}
