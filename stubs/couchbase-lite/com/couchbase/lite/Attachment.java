// Stand-in for Couchbase Lite 1.x com.couchbase.lite.Attachment (one attachment of a revision; content kept in the database's attachment folder).
package com.couchbase.lite;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class Attachment {
    private final Database database;
    private final String name;
    private final String contentType;
    private final String digest;
    private final long length;
    private final int revpos;
    /** Name of the content file in the database's attachment folder. */
    final String blobKey;
    private Revision revision;

    Attachment(Database database, String name, String contentType, String digest, long length, int revpos,
               String blobKey) {
        this.database = database;
        this.name = name;
        this.contentType = contentType;
        this.digest = digest;
        this.length = length;
        this.revpos = revpos;
        this.blobKey = blobKey;
    }

    Attachment withRevpos(int newRevpos) {
        return new Attachment(database, name, contentType, digest, length, newRevpos, blobKey);
    }

    void setRevision(Revision revision) {
        this.revision = revision;
    }

    public String getName() {
        return name;
    }

    public String getContentType() {
        return contentType;
    }

    public long getLength() {
        return length;
    }

    public Revision getRevision() {
        return revision;
    }

    public Document getDocument() {
        return revision != null ? revision.getDocument() : null;
    }

    /** The content; the caller closes the stream. */
    public InputStream getContent() throws CouchbaseLiteException {
        try {
            return new FileInputStream(database.blobFile(blobKey));
        } catch (IOException e) {
            throw new CouchbaseLiteException("Attachment content missing: " + name, e, Status.NOT_FOUND);
        }
    }

    /** The CouchDB "_attachments" entry: content_type, digest, length, revpos, stub. */
    public Map<String, Object> getMetadata() {
        Map<String, Object> metadata = new LinkedHashMap<>();
        metadata.put("content_type", contentType);
        metadata.put("digest", digest);
        metadata.put("length", length);
        metadata.put("revpos", revpos);
        metadata.put("stub", true);
        return Collections.unmodifiableMap(metadata);
    }

    String getDigest() {
        return digest;
    }

    int getRevpos() {
        return revpos;
    }
}
