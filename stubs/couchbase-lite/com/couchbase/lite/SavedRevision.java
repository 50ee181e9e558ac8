// Stand-in for Couchbase Lite 1.x com.couchbase.lite.SavedRevision (a revision stored in the database).
package com.couchbase.lite;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SavedRevision extends Revision {
    private final String revisionId;
    private final boolean deletion;
    private final Map<String, Object> body;

    SavedRevision(Document document, String revisionId, boolean deletion, Map<String, Object> userProperties,
                  Collection<Attachment> savedAttachments) {
        super(document);
        this.revisionId = revisionId;
        this.deletion = deletion;
        Map<String, Object> b = new HashMap<>(userProperties);
        b.put("_id", document.getId());
        b.put("_rev", revisionId);
        if (deletion) {
            b.put("_deleted", true);
        }
        this.body = Collections.unmodifiableMap(b);
        for (Attachment attachment : savedAttachments) {
            attachment.setRevision(this);
            attachments.put(attachment.getName(), attachment);
        }
    }

    @Override
    public String getId() {
        return revisionId;
    }

    @Override
    public boolean isDeletion() {
        return deletion;
    }

    @Override
    Map<String, Object> getBody() {
        return body;
    }

    /** An editable copy to be saved as this revision's child. */
    public UnsavedRevision createRevision() {
        return new UnsavedRevision(document, this);
    }

    public SavedRevision deleteDocument() throws CouchbaseLiteException {
        return document.putRevision(revisionId, Collections.<String, Object>emptyMap(), true);
    }
}
