// Stand-in for Couchbase Lite 1.x com.couchbase.lite.Revision (properties and attachments of one document revision).
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class Revision {
    protected final Document document;
    /** Attachments by name, in insertion order. */
    protected final LinkedHashMap<String, Attachment> attachments = new LinkedHashMap<>();

    Revision(Document document) {
        this.document = document;
    }

    public Document getDocument() {
        return document;
    }

    public Database getDatabase() {
        return document.getDatabase();
    }

    public abstract String getId();

    public abstract boolean isDeletion();

    /** Body without "_attachments", with "_id", "_rev" (when saved) and "_deleted" (when deleted). */
    abstract Map<String, Object> getBody();

    /** All properties, "_attachments" included (as stubs), like a CouchDB GET. */
    public Map<String, Object> getProperties() {
        Map<String, Object> properties = new HashMap<>(getBody());
        if (!attachments.isEmpty()) {
            Map<String, Object> stubs = new LinkedHashMap<>();
            for (Attachment attachment : attachments.values()) {
                stubs.put(attachment.getName(), attachment.getMetadata());
            }
            properties.put("_attachments", stubs);
        }
        return Collections.unmodifiableMap(properties);
    }

    /** The properties whose names don't start with '_'. */
    public Map<String, Object> getUserProperties() {
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : getBody().entrySet()) {
            if (!entry.getKey().startsWith("_")) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return Collections.unmodifiableMap(result);
    }

    public Object getProperty(String key) {
        return getProperties().get(key);
    }

    public Attachment getAttachment(String name) {
        return attachments.get(name);
    }

    public List<String> getAttachmentNames() {
        return Collections.unmodifiableList(new ArrayList<>(attachments.keySet()));
    }

    public List<Attachment> getAttachments() {
        return Collections.unmodifiableList(new ArrayList<>(attachments.values()));
    }

    int getGeneration() {
        return Database.generationOf(getId());
    }

    @Override
    public String toString() {
        return "{" + document.getId() + " #" + getId() + (isDeletion() ? " DEL" : "") + "}";
    }
}
