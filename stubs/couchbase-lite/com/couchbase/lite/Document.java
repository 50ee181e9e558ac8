// Stand-in for Couchbase Lite 1.x com.couchbase.lite.Document (one JSON document with revisions and attachments).
package com.couchbase.lite;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Document {
    private final Database database;
    private final String documentId;

    Document(Database database, String documentId) {
        this.database = database;
        this.documentId = documentId;
    }

    public Database getDatabase() {
        return database;
    }

    public String getId() {
        return documentId;
    }

    /** The current revision, or null when the document was never saved. */
    public SavedRevision getCurrentRevision() {
        return database.getCurrentRevision(this);
    }

    public String getCurrentRevisionId() {
        SavedRevision current = getCurrentRevision();
        return current != null ? current.getId() : null;
    }

    public boolean isDeleted() {
        SavedRevision current = getCurrentRevision();
        return current != null && current.isDeletion();
    }

    /** Properties of the current revision, or null when the document was never saved. */
    public Map<String, Object> getProperties() {
        SavedRevision current = getCurrentRevision();
        return current != null ? current.getProperties() : null;
    }

    public Map<String, Object> getUserProperties() {
        SavedRevision current = getCurrentRevision();
        return current != null ? current.getUserProperties() : null;
    }

    public Object getProperty(String key) {
        Map<String, Object> properties = getProperties();
        return properties != null ? properties.get(key) : null;
    }

    /**
     * Saves a new revision. "_rev" must name the current revision (or be absent for a new or
     * deleted document), otherwise a 409 conflict is thrown. "_attachments" follows CouchDB:
     * entries with base64 "data" are stored, "stub" entries keep the current attachment, and
     * attachments left out are removed.
     */
    public SavedRevision putProperties(Map<String, Object> properties) throws CouchbaseLiteException {
        Object rev = properties.get("_rev");
        boolean deletion = Boolean.TRUE.equals(properties.get("_deleted"));
        return putRevision(rev != null ? rev.toString() : null, properties, deletion);
    }

    public UnsavedRevision createRevision() {
        return new UnsavedRevision(this, getCurrentRevision());
    }

    /** Saves a deletion (tombstone) revision. */
    public boolean delete() throws CouchbaseLiteException {
        SavedRevision current = getCurrentRevision();
        if (current == null || current.isDeletion()) {
            throw new CouchbaseLiteException("Document not found: " + documentId, Status.NOT_FOUND);
        }
        return current.deleteDocument() != null;
    }

    SavedRevision putRevision(String parentRevisionId, Map<String, Object> properties, boolean deletion)
            throws CouchbaseLiteException {
        Map<String, Attachment> attachments = new LinkedHashMap<>();
        Object spec = properties.get("_attachments");
        if (spec instanceof Map && !deletion) {
            SavedRevision current = getCurrentRevision();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) spec).entrySet()) {
                String name = String.valueOf(entry.getKey());
                if (!(entry.getValue() instanceof Map)) {
                    throw new CouchbaseLiteException("Bad attachment " + name, Status.BAD_ATTACHMENT);
                }
                Map<?, ?> meta = (Map<?, ?>) entry.getValue();
                Attachment attachment;
                if (meta.get("data") instanceof String) {
                    Object type = meta.get("content_type");
                    byte[] data;
                    try {
                        data = android.util.Base64.decode((String) meta.get("data"), android.util.Base64.DEFAULT);
                    } catch (IllegalArgumentException e) {
                        throw new CouchbaseLiteException("Bad base64 in attachment " + name, e, Status.BAD_ATTACHMENT);
                    }
                    attachment = database.storeAttachment(name, type != null ? type.toString() : null,
                            new java.io.ByteArrayInputStream(data));
                } else {
                    attachment = current != null ? current.getAttachment(name) : null;
                    if (attachment == null) {
                        throw new CouchbaseLiteException("Unknown attachment stub " + name, Status.BAD_ATTACHMENT);
                    }
                }
                attachments.put(name, attachment);
            }
        }
        return putRevision(parentRevisionId, properties, deletion, attachments);
    }

    SavedRevision putRevision(String parentRevisionId, Map<String, Object> properties, boolean deletion,
                              Map<String, Attachment> attachments) throws CouchbaseLiteException {
        Map<String, Object> userProperties = new HashMap<>();
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            if (!entry.getKey().startsWith("_")) {
                userProperties.put(entry.getKey(), entry.getValue());
            }
        }
        return database.putRevision(this, parentRevisionId, userProperties, deletion,
                deletion ? Collections.<String, Attachment>emptyMap() : attachments);
    }
}
