// Stand-in for the Couchbase Lite 1.x fork's com.couchbase.lite.Database (a local document database in one SQLite file plus an attachment folder).
package com.couchbase.lite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.DefaultDatabaseErrorHandler;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.couchbase.lite.spotme.DbCorruptionHandler;
import com.couchbase.lite.support.FileDirUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Keeps only the current (winning) revision of each document, with the ids of its ancestors so
 * that replication can tell updates from conflicts. Attachment contents are files named by their
 * MD5 in "<name> attachments", shared by every revision that has the same content.
 */
public class Database {
    static final ObjectMapper JSON = new ObjectMapper();
    /** Revision ids kept per document (newest first), sent as history on push. */
    private static final int MAX_REVISION_HISTORY = 50;
    private static final String LAST_SEQUENCE = "last_sequence";

    private final String name;
    private final Manager manager;
    private final File file;
    private final File attachmentsDir;
    private SQLiteDatabase db;
    private final List<Replication> replications = new CopyOnWriteArrayList<>();
    private final Object changeMonitor = new Object();
    private final List<ChangeListener> changeListeners = new CopyOnWriteArrayList<>();
    private final AtomicBoolean handlingCorruption = new AtomicBoolean();

    /** Told of each document a replication stored here (its id, and whether it is now deleted). */
    public interface ChangeListener {
        void changed(String documentId, boolean deleted);
    }

    public void addChangeListener(ChangeListener listener) {
        if (!changeListeners.contains(listener)) {
            changeListeners.add(listener);
        }
    }

    public void removeChangeListener(ChangeListener listener) {
        changeListeners.remove(listener);
    }

    Database(String name, Manager manager) {
        this.name = name;
        this.manager = manager;
        this.file = manager.getDatabaseFile(name);
        this.attachmentsDir = new File(file.getParentFile(),
                FileDirUtils.getFileNameForDatabase(name) + " attachments");
    }

    synchronized void open() throws CouchbaseLiteException {
        if (db != null && db.isOpen()) {
            return;
        }
        File directory = file.getParentFile();
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new CouchbaseLiteException("Unable to create " + directory, Status.DB_ERROR);
        }
        try {
            db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.CREATE_IF_NECESSARY,
                    corruptionHandler());
            // The stub keeps one row per document in a schema of its own. Couchbase Lite's SQLite
            // file holds separate docs and revs tables that make up a full revision tree, so the
            // two file layouts differ.
            db.execSQL("CREATE TABLE IF NOT EXISTS docs (doc_id TEXT PRIMARY KEY NOT NULL, rev TEXT NOT NULL,"
                    + " deleted INTEGER NOT NULL, json TEXT NOT NULL, revs TEXT NOT NULL, seq INTEGER NOT NULL)");
            db.execSQL("CREATE INDEX IF NOT EXISTS docs_by_seq ON docs (seq)");
            db.execSQL("CREATE TABLE IF NOT EXISTS attachments (doc_id TEXT NOT NULL, name TEXT NOT NULL,"
                    + " content_type TEXT, digest TEXT NOT NULL, length INTEGER NOT NULL, revpos INTEGER NOT NULL,"
                    + " blob_key TEXT NOT NULL, PRIMARY KEY (doc_id, name))");
            db.execSQL("CREATE TABLE IF NOT EXISTS info (key TEXT PRIMARY KEY NOT NULL, value TEXT)");
        } catch (SQLException e) {
            db = null;
            throw new CouchbaseLiteException("Unable to open database " + name, e, Status.DB_ERROR);
        }
        if (!attachmentsDir.isDirectory() && !attachmentsDir.mkdirs()) {
            throw new CouchbaseLiteException("Unable to create " + attachmentsDir, Status.DB_ERROR);
        }
    }

    /**
     * Hands a corrupted file to the manager's DbCorruptionHandler, or else to Android's default (which deletes it).
     * The handler is called holding none of this database's or the manager's locks (it uses both, and the removal
     * it starts takes them from another thread): it runs on a thread of its own. A corruption that its own check
     * meets while it runs is part of that run.
     */
    private DatabaseErrorHandler corruptionHandler() {
        return corrupted -> {
            DbCorruptionHandler<net.sqlcipher.database.SQLiteDatabase> handler = manager.getDbCorruptionHandler();
            if (handler != null) {
                if (handlingCorruption.compareAndSet(false, true)) {
                    new Thread(() -> {
                        try {
                            handler.onCorruption(net.sqlcipher.database.SQLiteDatabase.from(corrupted));
                        } finally {
                            handlingCorruption.set(false);
                        }
                    }, "corruption of " + name).start();
                }
            } else {
                new DefaultDatabaseErrorHandler().onCorruption(corrupted);
            }
        };
    }

    private SQLiteDatabase sql() {
        SQLiteDatabase current = db;
        if (current == null || !current.isOpen()) {
            throw new IllegalStateException("Database " + name + " is closed");
        }
        return current;
    }

    public String getName() {
        return name;
    }

    /** Fork (public): path of the database's SQLite file. */
    public String getPath() {
        return file.getPath();
    }

    public Manager getManager() {
        return manager;
    }

    public synchronized boolean isOpen() {
        return db != null && db.isOpen();
    }

    /** Stops this database's replications and closes its file; the data stays. */
    public boolean close() {
        for (Replication replication : replications) {
            replication.stop();
        }
        synchronized (this) {
            if (db != null) {
                db.close();
                db = null;
            }
        }
        return true;
    }

    /** Closes the database and deletes its file and attachments. */
    public void delete() throws CouchbaseLiteException {
        close();
        manager.forgetDatabase(this);
        boolean deleted = SQLiteDatabase.deleteDatabase(file) || !file.exists();
        FileDirUtils.deleteRecursive(attachmentsDir);
        if (!deleted) {
            throw new CouchbaseLiteException("Unable to delete " + file, Status.INTERNAL_SERVER_ERROR);
        }
    }

    /** The document with this id, existing or not yet saved; null for an empty id. */
    public Document getDocument(String documentId) {
        if (documentId == null || documentId.isEmpty()) {
            return null;
        }
        // A new Document object is made on every call, so two calls with the same id give two
        // separate objects. Couchbase Lite instead keeps a cache of Document instances and returns
        // the same one while it is cached.
        return new Document(this, documentId);
    }

    /** The document, or null when it was never saved or is deleted. */
    public Document getExistingDocument(String documentId) {
        if (documentId == null || documentId.isEmpty()) {
            return null;
        }
        DocRecord record = readRecord(documentId);
        return record == null || record.deleted ? null : getDocument(documentId);
    }

    /** A new document with a random id (saved when its properties are put). */
    public Document createDocument() {
        return getDocument(UUID.randomUUID().toString().replace("-", ""));
    }

    /**
     * Fork: the rows of a view of a design document ("_design/name"), for CouchDB's query options
     * (values as in a URL query: JSON keys, "true", numbers). See {@link DesignDocuments}.
     */
    public Map<String, Object> queryView(String designDocId, String viewName, Map<String, String> query)
            throws CouchbaseLiteException {
        List<Map<String, Object>> docs = new ArrayList<>();
        synchronized (this) {
            try (Cursor c = sql().rawQuery("SELECT doc_id, rev, json FROM docs WHERE deleted = 0 AND substr(doc_id, 1, 8) <> ?",
                    new String[]{"_design/"})) {
                while (c.moveToNext()) {
                    docs.add(body(c.getString(0), c.getString(1), c.getString(2)));
                }
            }
        }
        return DesignDocuments.view(design(designDocId), viewName, docs, query);
    }

    /** Fork: a show of a design document applied to the document docId. */
    public Map<String, Object> runShow(String designDocId, String showName, String docId)
            throws CouchbaseLiteException {
        DocRecord record = docId == null ? null : readRecord(docId);
        if (record == null || record.deleted) {
            throw new CouchbaseLiteException("No document " + docId, Status.NOT_FOUND);
        }
        return DesignDocuments.show(design(designDocId), showName, body(record.docId, record.rev, record.json));
    }

    private Map<String, Object> design(String designDocId) throws CouchbaseLiteException {
        DocRecord record = readRecord(designDocId);
        if (record == null || record.deleted) {
            throw new CouchbaseLiteException("No design document " + designDocId, Status.NOT_FOUND);
        }
        return body(record.docId, record.rev, record.json);
    }

    private static Map<String, Object> body(String docId, String rev, String json) {
        Map<String, Object> doc = new LinkedHashMap<>();
        doc.put("_id", docId);
        doc.put("_rev", rev);
        doc.putAll(parse(json));
        return doc;
    }

    public synchronized long getLastSequenceNumber() {
        String value = getInfo(LAST_SEQUENCE);
        return value != null ? Long.parseLong(value) : 0;
    }

    public Replication createPushReplication(URL remote) {
        return new Replication(this, remote, false);
    }

    public Replication createPullReplication(URL remote) {
        return new Replication(this, remote, true);
    }

    void replicationStarted(Replication replication) {
        replications.add(replication);
    }

    void replicationStopped(Replication replication) {
        replications.remove(replication);
    }

    // ---- revisions ---------------------------------------------------------------------------

    static int generationOf(String revisionId) {
        if (revisionId == null) {
            return 0;
        }
        int dash = revisionId.indexOf('-');
        try {
            return dash > 0 ? Integer.parseInt(revisionId.substring(0, dash)) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static final class DocRecord {
        String docId;
        String rev;
        boolean deleted;
        String json;
        List<String> revs;
        long seq;
    }

    private DocRecord readRecord(String documentId) {
        synchronized (this) {
            try (Cursor c = sql().rawQuery("SELECT doc_id, rev, deleted, json, revs, seq FROM docs WHERE doc_id = ?",
                    new String[]{documentId})) {
                return c.moveToFirst() ? toRecord(c) : null;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static DocRecord toRecord(Cursor c) {
        DocRecord record = new DocRecord();
        record.docId = c.getString(0);
        record.rev = c.getString(1);
        record.deleted = c.getInt(2) != 0;
        record.json = c.getString(3);
        try {
            record.revs = JSON.readValue(c.getString(4), List.class);
        } catch (IOException e) {
            record.revs = Collections.singletonList(record.rev);
        }
        record.seq = c.getLong(5);
        return record;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> parse(String json) {
        try {
            return JSON.readValue(json, Map.class);
        } catch (IOException e) {
            throw new IllegalStateException("Unreadable document body", e);
        }
    }

    private synchronized LinkedHashMap<String, Attachment> readAttachments(String documentId) {
        LinkedHashMap<String, Attachment> result = new LinkedHashMap<>();
        try (Cursor c = sql().rawQuery("SELECT name, content_type, digest, length, revpos, blob_key FROM attachments"
                + " WHERE doc_id = ? ORDER BY rowid", new String[]{documentId})) {
            while (c.moveToNext()) {
                result.put(c.getString(0), new Attachment(this, c.getString(0), c.getString(1), c.getString(2),
                        c.getLong(3), c.getInt(4), c.getString(5)));
            }
        }
        return result;
    }

    SavedRevision getCurrentRevision(Document document) {
        DocRecord record;
        Collection<Attachment> attachments;
        synchronized (this) {
            record = readRecord(document.getId());
            if (record == null) {
                return null;
            }
            attachments = readAttachments(document.getId()).values();
        }
        return new SavedRevision(document, record.rev, record.deleted, parse(record.json), attachments);
    }

    /**
     * Saves a child of parentRevisionId (null for a new document or one whose current revision
     * is a deletion). Throws 409 when the parent is not the current revision.
     */
    SavedRevision putRevision(Document document, String parentRevisionId, Map<String, Object> userProperties,
                              boolean deletion, Map<String, Attachment> attachments) throws CouchbaseLiteException {
        String docId = document.getId();
        String newRev;
        List<Attachment> saved = new ArrayList<>();
        synchronized (this) {
            SQLiteDatabase sql = sql();
            sql.beginTransaction();
            try {
                DocRecord record = readRecord(docId);
                boolean live = record != null && !record.deleted;
                if (live ? !record.rev.equals(parentRevisionId)
                        : parentRevisionId != null && (record == null || !record.rev.equals(parentRevisionId))) {
                    throw new CouchbaseLiteException("Document update conflict: " + docId, Status.CONFLICT);
                }
                if (deletion && !live) {
                    throw new CouchbaseLiteException("Document not found: " + docId, Status.NOT_FOUND);
                }
                String json = JSON.writeValueAsString(userProperties);
                int generation = (record != null ? generationOf(record.rev) : 0) + 1;
                StringBuilder digestInput = new StringBuilder(record != null ? record.rev : "")
                        .append(deletion ? "/deleted/" : "/").append(json);
                for (Attachment attachment : attachments.values()) {
                    digestInput.append('/').append(attachment.getName()).append('=').append(attachment.getDigest());
                }
                newRev = generation + "-" + hex(md5(digestInput.toString().getBytes("UTF-8")));
                List<String> revs = new ArrayList<>();
                revs.add(newRev);
                if (record != null) {
                    revs.addAll(record.revs);
                }
                Map<String, Attachment> previous = record != null ? readAttachments(docId) : Collections.emptyMap();
                for (Attachment attachment : attachments.values()) {
                    Attachment old = previous.get(attachment.getName());
                    boolean unchanged = old != null && old.getDigest().equals(attachment.getDigest());
                    saved.add(attachment.withRevpos(unchanged ? old.getRevpos() : generation));
                }
                writeRecord(docId, newRev, deletion, json, revs, saved);
                sql.setTransactionSuccessful();
            } catch (JsonProcessingException | java.io.UnsupportedEncodingException e) {
                throw new CouchbaseLiteException("Properties are not JSON: " + docId, e, Status.BAD_REQUEST);
            } catch (SQLException e) {
                throw new CouchbaseLiteException("Unable to save " + docId, e, Status.DB_ERROR);
            } finally {
                sql.endTransaction();
            }
        }
        notifyChanged();
        return new SavedRevision(document, newRev, deletion, userProperties, saved);
    }

    private void writeRecord(String docId, String rev, boolean deleted, String json, List<String> revs,
                             Collection<Attachment> attachments) throws JsonProcessingException {
        SQLiteDatabase sql = sql();
        long seq = getLastSequenceNumber() + 1;
        setInfo(LAST_SEQUENCE, String.valueOf(seq));
        ContentValues row = new ContentValues();
        row.put("doc_id", docId);
        row.put("rev", rev);
        row.put("deleted", deleted ? 1 : 0);
        row.put("json", json);
        row.put("revs", JSON.writeValueAsString(
                revs.size() > MAX_REVISION_HISTORY ? revs.subList(0, MAX_REVISION_HISTORY) : revs));
        row.put("seq", seq);
        sql.insertWithOnConflict("docs", null, row, SQLiteDatabase.CONFLICT_REPLACE);
        sql.delete("attachments", "doc_id = ?", new String[]{docId});
        for (Attachment attachment : attachments) {
            ContentValues a = new ContentValues();
            a.put("doc_id", docId);
            a.put("name", attachment.getName());
            a.put("content_type", attachment.getContentType());
            a.put("digest", attachment.getDigest());
            a.put("length", attachment.getLength());
            a.put("revpos", attachment.getRevpos());
            a.put("blob_key", attachment.blobKey);
            sql.insertOrThrow("attachments", null, a);
        }
    }

    /** Whether revisionId is the current revision of the document or one of its ancestors. */
    boolean hasRevision(String documentId, String revisionId) {
        DocRecord record = readRecord(documentId);
        return record != null && record.revs.contains(revisionId);
    }

    String getCurrentRevisionId(String documentId) {
        DocRecord record = readRecord(documentId);
        return record != null ? record.rev : null;
    }

    /**
     * Stores a revision pulled from a remote database, keeping the remote revision id and
     * history (newest first). When it conflicts with the local revision, CouchDB's winner (a live
     * revision over a deletion, then the higher generation, then the greater id) is kept. Each
     * "_attachments" entry needs base64 "data" or a digest whose content is already here.
     * Returns false when nothing changed.
     */
    boolean forceInsert(String docId, List<String> history, Map<String, Object> body)
            throws CouchbaseLiteException {
        String rev = history.get(0);
        boolean deletion = Boolean.TRUE.equals(body.get("_deleted"));
        synchronized (this) {
            SQLiteDatabase sql = sql();
            sql.beginTransaction();
            try {
                DocRecord record = readRecord(docId);
                if (record != null) {
                    if (record.revs.contains(rev)) {
                        return false;
                    }
                    // An incoming revision that loses to the local one is dropped and reported as
                    // no change. Couchbase Lite would store it as a conflicting leaf of the
                    // document's revision tree, which this stub does not keep.
                    if (!history.contains(record.rev) && !wins(rev, deletion, record.rev, record.deleted)) {
                        return false;
                    }
                }
                List<Attachment> attachments = new ArrayList<>();
                Object spec = deletion ? null : body.get("_attachments");
                if (spec instanceof Map) {
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) spec).entrySet()) {
                        attachments.add(pulledAttachment(String.valueOf(entry.getKey()), (Map<?, ?>) entry.getValue()));
                    }
                }
                Map<String, Object> userProperties = new HashMap<>();
                for (Map.Entry<String, Object> entry : body.entrySet()) {
                    if (!entry.getKey().startsWith("_")) {
                        userProperties.put(entry.getKey(), entry.getValue());
                    }
                }
                writeRecord(docId, rev, deletion, JSON.writeValueAsString(userProperties), history, attachments);
                sql.setTransactionSuccessful();
            } catch (JsonProcessingException | ClassCastException e) {
                throw new CouchbaseLiteException("Bad document " + docId, e, Status.BAD_REQUEST);
            } catch (SQLException e) {
                throw new CouchbaseLiteException("Unable to save " + docId, e, Status.DB_ERROR);
            } finally {
                sql.endTransaction();
            }
        }
        notifyChanged();
        // Listeners hear only of revisions stored here by forceInsert, because putRevision never
        // calls them. Couchbase Lite's database change listeners are also told of local saves, and
        // they receive a change event rather than an id and a flag.
        for (ChangeListener listener : changeListeners) {
            listener.changed(docId, deletion);
        }
        return true;
    }

    private static boolean wins(String rev, boolean deleted, String otherRev, boolean otherDeleted) {
        if (deleted != otherDeleted) {
            return !deleted;
        }
        int generation = generationOf(rev);
        int otherGeneration = generationOf(otherRev);
        if (generation != otherGeneration) {
            return generation > otherGeneration;
        }
        return rev.compareTo(otherRev) > 0;
    }

    private Attachment pulledAttachment(String name, Map<?, ?> meta) throws CouchbaseLiteException {
        Object type = meta.get("content_type");
        Object digest = meta.get("digest");
        int revpos = meta.get("revpos") instanceof Number ? ((Number) meta.get("revpos")).intValue() : 0;
        if (meta.get("data") instanceof String) {
            byte[] data;
            try {
                data = Base64.decode((String) meta.get("data"), Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                throw new CouchbaseLiteException("Bad base64 in attachment " + name, e, Status.BAD_ATTACHMENT);
            }
            Attachment stored = storeAttachment(name, type != null ? type.toString() : null,
                    new java.io.ByteArrayInputStream(data));
            return new Attachment(this, name, stored.getContentType(),
                    digest != null ? digest.toString() : stored.getDigest(), stored.getLength(), revpos, stored.blobKey);
        }
        String blobKey = digest != null ? blobKeyForDigest(digest.toString()) : null;
        if (blobKey == null) {
            throw new CouchbaseLiteException("Missing content of attachment " + name, Status.BAD_ATTACHMENT);
        }
        long length = meta.get("length") instanceof Number ? ((Number) meta.get("length")).longValue()
                : blobFile(blobKey).length();
        return new Attachment(this, name, type != null ? type.toString() : null, digest.toString(), length, revpos,
                blobKey);
    }

    /** Name of a stored content file with this digest, or null. */
    synchronized String blobKeyForDigest(String digest) {
        try (Cursor c = sql().rawQuery("SELECT blob_key FROM attachments WHERE digest = ?", new String[]{digest})) {
            while (c.moveToNext()) {
                if (blobFile(c.getString(0)).isFile()) {
                    return c.getString(0);
                }
            }
        }
        return null;
    }

    /** A document change for push: its body in CouchDB form, with history and inline attachments. */
    static final class PushChange {
        final long sequence;
        final String docId;
        final Map<String, Object> doc;

        PushChange(long sequence, String docId, Map<String, Object> doc) {
            this.sequence = sequence;
            this.docId = docId;
            this.doc = doc;
        }
    }

    /** Current revisions saved after sequence `since`, in sequence order, at most limit. */
    List<PushChange> changesSince(long since, int limit) throws CouchbaseLiteException {
        List<PushChange> changes = new ArrayList<>();
        synchronized (this) {
            try (Cursor c = sql().rawQuery("SELECT doc_id, rev, deleted, json, revs, seq FROM docs WHERE seq > ?"
                    + " ORDER BY seq LIMIT ?", new String[]{String.valueOf(since), String.valueOf(limit)})) {
                while (c.moveToNext()) {
                    DocRecord record = toRecord(c);
                    Map<String, Object> doc = new LinkedHashMap<>();
                    if (!record.deleted) {
                        doc.putAll(parse(record.json));
                    }
                    doc.put("_id", record.docId);
                    doc.put("_rev", record.rev);
                    if (record.deleted) {
                        doc.put("_deleted", true);
                    }
                    List<String> ids = new ArrayList<>();
                    for (String rev : record.revs) {
                        ids.add(rev.substring(rev.indexOf('-') + 1));
                    }
                    Map<String, Object> revisions = new LinkedHashMap<>();
                    revisions.put("start", generationOf(record.rev));
                    revisions.put("ids", ids);
                    doc.put("_revisions", revisions);
                    Map<String, Attachment> attachments = readAttachments(record.docId);
                    if (!attachments.isEmpty()) {
                        Map<String, Object> inline = new LinkedHashMap<>();
                        for (Attachment attachment : attachments.values()) {
                            Map<String, Object> meta = new LinkedHashMap<>();
                            meta.put("content_type", attachment.getContentType());
                            meta.put("digest", attachment.getDigest());
                            meta.put("revpos", attachment.getRevpos());
                            meta.put("data", Base64.encodeToString(readAll(blobFile(attachment.blobKey)),
                                    Base64.NO_WRAP));
                            inline.put(attachment.getName(), meta);
                        }
                        doc.put("_attachments", inline);
                    }
                    changes.add(new PushChange(record.seq, record.docId, doc));
                }
            }
        }
        return changes;
    }

    private static byte[] readAll(File blob) throws CouchbaseLiteException {
        try (InputStream in = new FileInputStream(blob)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new CouchbaseLiteException("Attachment content missing", e, Status.NOT_FOUND);
        }
    }

    /** Waits up to timeoutMillis for a save after sequence `since`. */
    void waitForChangeAfter(long since, long timeoutMillis) throws InterruptedException {
        synchronized (changeMonitor) {
            if (isOpen() && getLastSequenceNumber() <= since) {
                changeMonitor.wait(timeoutMillis);
            }
        }
    }

    /** Wakes continuous push replications waiting for a save. */
    private void notifyChanged() {
        synchronized (changeMonitor) {
            changeMonitor.notifyAll();
        }
    }

    // ---- local values (replication checkpoints) --------------------------------------------

    synchronized String getInfo(String key) {
        try (Cursor c = sql().rawQuery("SELECT value FROM info WHERE key = ?", new String[]{key})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    synchronized void setInfo(String key, String value) {
        ContentValues row = new ContentValues();
        row.put("key", key);
        row.put("value", value);
        sql().insertWithOnConflict("info", null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // ---- attachment contents ---------------------------------------------------------------

    File blobFile(String blobKey) {
        return new File(attachmentsDir, blobKey + ".blob");
    }

    /** Copies content (closing it) into the attachment folder; revpos is set when the revision is saved. */
    Attachment storeAttachment(String name, String contentType, InputStream content) throws CouchbaseLiteException {
        if (!attachmentsDir.isDirectory() && !attachmentsDir.mkdirs()) {
            throw new CouchbaseLiteException("Unable to create " + attachmentsDir, Status.DB_ERROR);
        }
        File tmp = new File(attachmentsDir, "tmp-" + UUID.randomUUID());
        MessageDigest md5 = newMd5();
        long length = 0;
        try (InputStream in = content; OutputStream out = new FileOutputStream(tmp)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                md5.update(buffer, 0, n);
                out.write(buffer, 0, n);
                length += n;
            }
        } catch (IOException e) {
            tmp.delete();
            throw new CouchbaseLiteException("Unable to store attachment " + name, e, Status.BAD_ATTACHMENT);
        }
        byte[] digest = md5.digest();
        // Content files here are keyed by the hex MD5 of their bytes, and digests are given as
        // "md5-" plus base64. Couchbase Lite's blob store keys contents by SHA-1 and reports
        // "sha1-" digests for attachments it stores.
        String blobKey = hex(digest);
        File blob = blobFile(blobKey);
        if (blob.isFile()) {
            tmp.delete();
        } else if (!tmp.renameTo(blob)) {
            tmp.delete();
            throw new CouchbaseLiteException("Unable to store attachment " + name, Status.DB_ERROR);
        }
        return new Attachment(this, name, contentType, "md5-" + Base64.encodeToString(digest, Base64.NO_WRAP),
                length, 0, blobKey);
    }

    private static MessageDigest newMd5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] md5(byte[] input) {
        return newMd5().digest(input);
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return "Database{" + name + "}";
    }
}
