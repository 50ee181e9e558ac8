// Stands in for an event node's CouchDB-style database server (databases, documents, attachments, _changes, _all_docs, _bulk_docs, views, shows).
package localserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import static localserver.Http.fail;
import static localserver.Http.map;
import static localserver.Http.str;

/**
 * In-memory databases served the CouchDB way, as the app's replication and PrireRoServer's remote
 * mode call them:
 * <pre>
 * GET /                      GET /_all_dbs
 * PUT|GET|HEAD|DELETE /db    (create: 201, exists: 412; missing: 404)
 * GET|PUT|DELETE /db/docid   (?rev, ?revs=true, ?attachments=true, ?open_revs=all|[..]; PUT needs the current _rev: 409 otherwise)
 * GET|PUT /db/docid/attachment   (PUT ?rev=, body is the attachment, Content-Type kept)
 * GET|PUT|DELETE /db/_local/id
 * GET|POST /db/_all_docs     (include_docs, keys, startkey/endkey, limit, skip, descending)
 * GET|POST /db/_changes      (since, include_docs, limit, descending, feed=longpoll&timeout; a POST body counts as query,
 *                             filter=_doc_ids&doc_ids=[..] | _view&view=ddoc/view[&key] | _channels&channels=a,b)
 * POST /db/_bulk_docs        ({"docs": [...], "new_edits": false} keeps the given revisions, as a push replication sends them)
 * POST /db/_bulk_get, POST /db/_revs_diff
 * GET /db/_design/d/_view/v  (key, keys, startkey, endkey, include_docs, descending, limit, skip)
 * GET /db/_design/d/_show/s/docid
 * </pre>
 * Views are declared, not written in JavaScript: a design document's "views" maps a view name to
 * {"where": {field: value}, "key": field | [fields], "default_key": value, "value": field}. A
 * document matches when each "where" field equals the given value; its key is the named field(s)
 * (the default key when missing), its value the named field or else the whole document. A show {"fields": [..]} answers the named fields of a document,
 * or the whole document when no fields are named.
 */
final class CouchNode {

    private static final Pattern DB_NAME = Pattern.compile("^[a-z][a-z0-9_$()+/-]*$");
    private static final long LONGPOLL_DEFAULT_MS = 10_000;

    private final Map<String, Database> databases = new ConcurrentHashMap<>();
    private final String uuid = UUID.randomUUID().toString().replace("-", "");

    String getUuid() {
        return uuid;
    }

    Database createDatabase(String name) {
        if (!DB_NAME.matcher(name).matches()) {
            throw fail(400, "illegal_database_name", "Name: '" + name + "'. Only lowercase characters (a-z), digits (0-9), and any of the characters _, $, (, ), +, -, and / are allowed. Must begin with a letter.");
        }
        Database created = new Database(name);
        if (databases.putIfAbsent(name, created) != null) {
            throw fail(412, "file_exists", "The database could not be created, the file already exists.");
        }
        return created;
    }

    Database database(String name) {
        Database db = databases.get(name);
        if (db == null) throw fail(404, "not_found", "Database does not exist.");
        return db;
    }

    Http.Reply handle(Http.Request req) {
        if (req.path.isEmpty()) {
            return Http.Reply.ok(map("couchdb", "Welcome", "uuid", uuid, "version", "local"));
        }
        String dbName = req.segment(0);
        if ("_all_dbs".equals(dbName)) {
            return Http.Reply.ok(new ArrayList<>(new TreeMap<>(databases).keySet()));
        }
        if (req.path.size() == 1) {
            return handleDatabase(req, dbName);
        }
        Database db = database(dbName);
        String second = req.segment(1);
        switch (second) {
            case "_all_docs":
                return db.allDocs(req);
            case "_changes":
                return db.changes(req);
            case "_bulk_docs":
                requireMethod(req, "POST");
                return db.bulkDocs(req.jsonBody());
            case "_bulk_get":
                requireMethod(req, "POST");
                return db.bulkGet(req);
            case "_revs_diff":
                requireMethod(req, "POST");
                return db.revsDiff(req.jsonBody());
            case "_ensure_full_commit":
                return Http.Reply.json(201, map("ok", true, "instance_start_time", "0"));
            case "_local":
                return db.local(req, String.join("/", req.tail(2)));
            case "_design":
                return handleDesign(req, db);
            default:
                if (second.startsWith("_")) throw fail(400, "illegal_docid", "Only reserved document ids may start with underscore.");
                if (req.path.size() == 2) return db.document(req, second);
                return db.attachment(req, second, String.join("/", req.tail(2)));
        }
    }

    private Http.Reply handleDatabase(Http.Request req, String dbName) {
        switch (req.method) {
            case "PUT":
                createDatabase(dbName);
                return Http.Reply.json(201, map("ok", true));
            case "DELETE":
                if (databases.remove(dbName) == null) throw fail(404, "not_found", "Database does not exist.");
                return Http.Reply.ok(map("ok", true));
            case "GET":
            case "HEAD":
                return Http.Reply.ok(database(dbName).info());
            case "POST":
                return database(dbName).post(req.jsonBody());
            default:
                throw fail(405, "method_not_allowed", "Only GET,HEAD,PUT,POST,DELETE allowed");
        }
    }

    private Http.Reply handleDesign(Http.Request req, Database db) {
        String ddoc = req.segment(2);
        if (ddoc == null) throw fail(404, "not_found", "missing");
        String id = "_design/" + ddoc;
        if (req.path.size() == 3) return db.document(req, id);
        String kind = req.segment(3);
        if ("_view".equals(kind) && req.path.size() == 5) return db.view(req, id, req.segment(4));
        if ("_show".equals(kind) && req.path.size() >= 5) return db.show(id, req.segment(4), req.segment(5));
        // Paths under a design document other than _view and _show, such as _update, _list or
        // _rewrite, are read here as attachment names, unlike CouchDB, which runs those design
        // functions.
        return db.attachment(req, id, String.join("/", req.tail(3)));
    }

    private static void requireMethod(Http.Request req, String method) {
        if (!method.equals(req.method)) throw fail(405, "method_not_allowed", "Only " + method + " allowed");
    }

    // ------------------------------------------------------------------------------------------

    static final class Attachment {
        final String contentType;
        final byte[] data;
        final int revpos;

        Attachment(String contentType, byte[] data, int revpos) {
            this.contentType = contentType == null ? "application/octet-stream" : contentType;
            this.data = data;
            this.revpos = revpos;
        }

        Map<String, Object> stub(boolean withData) {
            Map<String, Object> m = map("content_type", contentType, "digest", "md5-" + Base64.getEncoder().encodeToString(md5(data)),
                    "length", data.length, "revpos", revpos);
            if (withData) m.put("data", Base64.getEncoder().encodeToString(data));
            else m.put("stub", true);
            return m;
        }
    }

    static final class Doc {
        final String id;
        String rev;
        boolean deleted;
        long seq;
        /** The body without _id, _rev, _attachments, _deleted, _revisions. */
        Map<String, Object> body = new LinkedHashMap<>();
        Map<String, Attachment> attachments = new LinkedHashMap<>();
        /** Revision ids, newest first, without their generation prefix. */
        List<String> history = new ArrayList<>();

        Doc(String id) {
            this.id = id;
        }

        int generation() {
            return rev == null ? 0 : generationOf(rev);
        }

        Map<String, Object> toJson(boolean revs, boolean attachmentData) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("_id", id);
            m.put("_rev", rev);
            if (deleted) m.put("_deleted", true);
            m.putAll(Http.copy(body));
            if (!attachments.isEmpty()) {
                Map<String, Object> atts = new LinkedHashMap<>();
                attachments.forEach((name, att) -> atts.put(name, att.stub(attachmentData)));
                m.put("_attachments", atts);
            }
            if (revs) m.put("_revisions", map("start", generation(), "ids", new ArrayList<>(history)));
            return m;
        }
    }

    private static final class Change {
        final long seq;
        final Doc doc;

        Change(long seq, Doc doc) {
            this.seq = seq;
            this.doc = doc;
        }
    }

    final class Database {
        final String name;
        private final TreeMap<String, Doc> docs = new TreeMap<>();
        private final TreeMap<Long, String> bySeq = new TreeMap<>();
        private final Map<String, Map<String, Object>> localDocs = new LinkedHashMap<>();
        private final long startTime = System.currentTimeMillis() * 1000;
        private long seq;

        Database(String name) {
            this.name = name;
        }

        synchronized Map<String, Object> info() {
            long live = docs.values().stream().filter(d -> !d.deleted).count();
            return map("db_name", name, "doc_count", live, "doc_del_count", docs.size() - live, "update_seq", seq,
                    "committed_update_seq", seq, "instance_start_time", String.valueOf(startTime), "node_uuid", uuid);
        }

        synchronized long getUpdateSeq() {
            return seq;
        }

        /** Writes a document as a client does: a new one needs no _rev, an existing one its current _rev. */
        synchronized Map<String, Object> put(String id, Map<String, Object> json) {
            Doc doc = docs.get(id);
            String given = str(json.get("_rev"));
            if (doc != null && !doc.deleted && !doc.rev.equals(given)) {
                throw fail(409, "conflict", "Document update conflict.");
            }
            if ((doc == null || doc.deleted) && given != null && (doc == null || !doc.rev.equals(given))) {
                throw fail(409, "conflict", "Document update conflict.");
            }
            boolean deleting = Boolean.TRUE.equals(json.get("_deleted"));
            Doc next = doc == null ? new Doc(id) : doc;
            int generation = next.generation() + 1;
            Map<String, Attachment> attachments = readAttachments(json, next, generation);
            Map<String, Object> body = stripSpecial(json);
            // The revision id hashes the previous rev together with Java's text form of the body,
            // so it differs from the id CouchDB would compute for the same edit from its own
            // encoding of the document.
            String revId = md5Hex((next.rev + body + deleting + attachments.keySet()).getBytes(StandardCharsets.UTF_8));
            next.rev = generation + "-" + revId;
            next.history.add(0, revId);
            next.deleted = deleting;
            next.body = deleting ? new LinkedHashMap<>() : body;
            next.attachments = deleting ? new LinkedHashMap<>() : attachments;
            record(next);
            return map("ok", true, "id", id, "rev", next.rev);
        }

        /**
         * Stores a revision as it comes from another database (new_edits=false): the revision with
         * the higher generation (then the higher id) wins, as CouchDB picks its winner.
         */
        synchronized Map<String, Object> putReplicated(Map<String, Object> json) {
            String id = str(json.get("_id"));
            String rev = str(json.get("_rev"));
            if (id == null || rev == null || !rev.contains("-")) throw fail(400, "bad_request", "_id and _rev are required with new_edits=false");
            Doc doc = docs.get(id);
            // A losing or equal revision is dropped here and the stored one kept, unlike CouchDB,
            // which keeps every branch and reports the loser as a conflict; this database holds
            // one revision per document.
            if (doc != null && doc.rev != null && compareRevs(rev, doc.rev) <= 0) {
                return map("ok", true, "id", id, "rev", doc.rev);
            }
            Doc next = doc == null ? new Doc(id) : doc;
            int generation = generationOf(rev);
            next.attachments = readAttachments(json, next, generation);
            next.deleted = Boolean.TRUE.equals(json.get("_deleted"));
            next.body = next.deleted ? new LinkedHashMap<>() : stripSpecial(json);
            next.rev = rev;
            Object revisions = json.get("_revisions");
            List<String> history = new ArrayList<>();
            if (revisions instanceof Map && ((Map<?, ?>) revisions).get("ids") instanceof List) {
                for (Object o : (List<?>) ((Map<?, ?>) revisions).get("ids")) history.add(String.valueOf(o));
            } else {
                history.add(rev.substring(rev.indexOf('-') + 1));
            }
            // The incoming ancestry replaces the stored history outright, unlike CouchDB, which
            // merges it into the document's revision tree.
            next.history = history;
            record(next);
            return map("ok", true, "id", id, "rev", rev);
        }

        synchronized Doc get(String id) {
            return docs.get(id);
        }

        private void record(Doc doc) {
            if (doc.seq > 0) bySeq.remove(doc.seq);
            doc.seq = ++seq;
            bySeq.put(doc.seq, doc.id);
            docs.put(doc.id, doc);
            notifyAll();
        }

        private Map<String, Attachment> readAttachments(Map<String, Object> json, Doc previous, int generation) {
            Map<String, Attachment> result = new LinkedHashMap<>();
            Object raw = json.get("_attachments");
            if (!(raw instanceof Map)) return result;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) raw).entrySet()) {
                String attName = String.valueOf(e.getKey());
                if (!(e.getValue() instanceof Map)) continue;
                Map<?, ?> att = (Map<?, ?>) e.getValue();
                if (Boolean.TRUE.equals(att.get("stub"))) {
                    Attachment kept = previous.attachments.get(attName);
                    if (kept == null) throw fail(412, "missing_stub", "Invalid attachment stub in " + previous.id + " for " + attName);
                    result.put(attName, kept);
                } else if (att.get("data") != null) {
                    byte[] data;
                    try {
                        data = Base64.getMimeDecoder().decode(String.valueOf(att.get("data")));
                    } catch (IllegalArgumentException ex) {
                        throw fail(400, "bad_request", "Invalid attachment data for " + attName);
                    }
                    result.put(attName, new Attachment(str(att.get("content_type")), data, generation));
                } else {
                    throw fail(400, "bad_request", "Attachment " + attName + " has neither data nor stub");
                }
            }
            return result;
        }

        Http.Reply post(Map<String, Object> json) {
            String id = str(json.get("_id"));
            if (id == null) id = UUID.randomUUID().toString().replace("-", "");
            return Http.Reply.json(201, put(id, json));
        }

        Http.Reply document(Http.Request req, String id) {
            switch (req.method) {
                case "GET":
                case "HEAD":
                    return readDocument(req, id);
                case "PUT": {
                    Map<String, Object> json = req.jsonBody();
                    if (json.get("_rev") == null && req.query.get("rev") != null) json.put("_rev", req.query.get("rev"));
                    if (!"false".equals(req.query.get("new_edits"))) {
                        return Http.Reply.json(201, put(id, json));
                    }
                    json.put("_id", id);
                    return Http.Reply.json(201, putReplicated(json));
                }
                case "DELETE": {
                    String rev = req.query.get("rev");
                    if (rev == null) rev = req.header("If-Match");
                    if (rev == null) throw fail(409, "conflict", "Document update conflict.");
                    return Http.Reply.ok(put(id, map("_rev", rev, "_deleted", true)));
                }
                default:
                    throw fail(405, "method_not_allowed", "Only GET,HEAD,PUT,DELETE allowed");
            }
        }

        private synchronized Http.Reply readDocument(Http.Request req, String id) {
            Doc doc = docs.get(id);
            boolean revs = req.flag("revs");
            boolean atts = req.flag("attachments");
            String openRevs = req.query.get("open_revs");
            if (openRevs != null) {
                List<Object> result = new ArrayList<>();
                Object wanted = req.jsonQuery("open_revs");
                // This gives at most the current revision, unlike CouchDB, which lists every leaf
                // revision of the document, conflicts included.
                if ("all".equals(openRevs)) {
                    if (doc != null) result.add(map("ok", doc.toJson(revs, atts)));
                } else if (wanted instanceof List) {
                    for (Object r : (List<?>) wanted) {
                        if (doc != null && doc.rev.equals(r)) result.add(map("ok", doc.toJson(revs, atts)));
                        else result.add(map("missing", r));
                    }
                } else {
                    throw fail(400, "bad_request", "open_revs must be all or a JSON list");
                }
                return Http.Reply.ok(result);
            }
            if (doc == null) throw fail(404, "not_found", "missing");
            String rev = req.query.get("rev");
            // Only the current revision can be read by ?rev here, whereas CouchDB can still serve
            // an earlier revision's body until compaction removes it.
            if (rev != null && !rev.equals(doc.rev)) throw fail(404, "not_found", "missing");
            if (doc.deleted && rev == null) throw fail(404, "not_found", "deleted");
            return Http.Reply.ok(doc.toJson(revs, atts)).header("ETag", "\"" + doc.rev + "\"");
        }

        Http.Reply attachment(Http.Request req, String id, String attName) {
            if ("GET".equals(req.method) || "HEAD".equals(req.method)) {
                synchronized (this) {
                    Doc doc = docs.get(id);
                    Attachment att = doc == null || doc.deleted ? null : doc.attachments.get(attName);
                    if (att == null) throw fail(404, "not_found", "Document is missing attachment");
                    return new Http.Reply(200, att.contentType, att.data).header("ETag", "\"" + doc.rev + "\"");
                }
            }
            if ("PUT".equals(req.method)) {
                synchronized (this) {
                    Doc doc = docs.get(id);
                    Map<String, Object> json = doc == null || doc.deleted ? new LinkedHashMap<>() : doc.toJson(false, false);
                    String rev = req.query.get("rev");
                    if (rev == null) rev = req.header("If-Match");
                    if (rev != null) json.put("_rev", rev);
                    else json.remove("_rev");
                    @SuppressWarnings("unchecked")
                    Map<String, Object> atts = (Map<String, Object>) json.computeIfAbsent("_attachments", k -> new LinkedHashMap<>());
                    String type = req.header("Content-Type");
                    atts.put(attName, map("content_type", type, "data", Base64.getEncoder().encodeToString(req.body)));
                    return Http.Reply.json(201, put(id, json));
                }
            }
            throw fail(405, "method_not_allowed", "Only GET,HEAD,PUT allowed");
        }

        synchronized Http.Reply local(Http.Request req, String id) {
            switch (req.method) {
                case "GET": {
                    Map<String, Object> doc = localDocs.get(id);
                    if (doc == null) throw fail(404, "not_found", "missing");
                    return Http.Reply.ok(doc);
                }
                case "PUT": {
                    Map<String, Object> json = req.jsonBody();
                    Map<String, Object> old = localDocs.get(id);
                    int generation = old == null ? 0 : generationOf(str(old.get("_rev")));
                    if (old != null && !str(old.get("_rev")).equals(str(json.get("_rev")))) {
                        throw fail(409, "conflict", "Document update conflict.");
                    }
                    String rev = "0-" + (generation + 1);
                    json.put("_id", "_local/" + id);
                    json.put("_rev", rev);
                    localDocs.put(id, json);
                    return Http.Reply.json(201, map("ok", true, "id", "_local/" + id, "rev", rev));
                }
                case "DELETE":
                    if (localDocs.remove(id) == null) throw fail(404, "not_found", "missing");
                    return Http.Reply.ok(map("ok", true));
                default:
                    throw fail(405, "method_not_allowed", "Only GET,PUT,DELETE allowed");
            }
        }

        Http.Reply bulkDocs(Map<String, Object> json) {
            Object rawDocs = json.get("docs");
            if (!(rawDocs instanceof List)) throw fail(400, "bad_request", "POST body must include `docs` parameter.");
            boolean newEdits = !Boolean.FALSE.equals(json.get("new_edits"));
            List<Object> results = new ArrayList<>();
            for (Object o : (List<?>) rawDocs) {
                if (!(o instanceof Map)) throw fail(400, "bad_request", "Document must be a JSON object");
                @SuppressWarnings("unchecked") Map<String, Object> doc = (Map<String, Object>) o;
                String id = str(doc.get("_id"));
                try {
                    if (!newEdits) {
                        putReplicated(doc);
                        continue; // CouchDB lists only failures when new_edits is false
                    }
                    if (id == null) id = UUID.randomUUID().toString().replace("-", "");
                    results.add(put(id, doc));
                } catch (Http.Failure f) {
                    // Every failure is reported here with error "conflict", whatever its status,
                    // unlike CouchDB, which names the actual error of each document (for example
                    // forbidden).
                    results.add(map("id", id, "error", "conflict", "reason", f.getMessage()));
                }
            }
            return Http.Reply.json(201, results);
        }

        synchronized Http.Reply bulkGet(Http.Request req) {
            Object raw = req.jsonBody().get("docs");
            if (!(raw instanceof List)) throw fail(400, "bad_request", "Missing JSON list of 'docs'.");
            boolean revs = req.flag("revs");
            boolean atts = req.flag("attachments");
            List<Object> results = new ArrayList<>();
            for (Object o : (List<?>) raw) {
                Map<?, ?> item = (Map<?, ?>) o;
                String id = str(item.get("id"));
                String rev = str(item.get("rev"));
                Doc doc = docs.get(id);
                // A rev other than the current one is reported as not_found here, whereas CouchDB
                // can return older revisions it still holds.
                Object entry = doc != null && (rev == null || rev.equals(doc.rev))
                        ? map("ok", doc.toJson(revs, atts))
                        : map("error", map("id", id, "rev", rev, "error", "not_found", "reason", "missing"));
                results.add(map("id", id, "docs", Collections.singletonList(entry)));
            }
            return Http.Reply.ok(map("results", results));
        }

        synchronized Http.Reply revsDiff(Map<String, Object> json) {
            Map<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : json.entrySet()) {
                Doc doc = docs.get(e.getKey());
                List<Object> missing = new ArrayList<>();
                if (e.getValue() instanceof List) {
                    for (Object rev : (List<?>) e.getValue()) {
                        if (doc == null || !knows(doc, String.valueOf(rev))) missing.add(rev);
                    }
                }
                // Only the missing list is returned here; CouchDB also adds possible_ancestors
                // when it knows older revisions of the document.
                if (!missing.isEmpty()) result.put(e.getKey(), map("missing", missing));
            }
            return Http.Reply.ok(result);
        }

        private boolean knows(Doc doc, String rev) {
            int dash = rev.indexOf('-');
            if (dash < 0) return false;
            int generation = generationOf(rev);
            int index = doc.generation() - generation;
            return index >= 0 && index < doc.history.size() && doc.history.get(index).equals(rev.substring(dash + 1));
        }

        synchronized Http.Reply allDocs(Http.Request req) {
            boolean includeDocs = req.flag("include_docs");
            List<?> keys = null;
            if ("POST".equals(req.method)) {
                Object k = req.jsonBody().get("keys");
                if (k instanceof List) keys = (List<?>) k;
            } else if (req.jsonQuery("keys") instanceof List) {
                keys = (List<?>) req.jsonQuery("keys");
            }
            List<Object> rows = new ArrayList<>();
            if (keys != null) {
                for (Object key : keys) {
                    Doc doc = docs.get(String.valueOf(key));
                    if (doc == null) {
                        rows.add(map("key", key, "error", "not_found"));
                    } else {
                        Map<String, Object> value = map("rev", doc.rev);
                        if (doc.deleted) value.put("deleted", true);
                        Map<String, Object> row = map("id", doc.id, "key", doc.id, "value", value);
                        if (includeDocs) row.put("doc", doc.deleted ? null : doc.toJson(false, false));
                        rows.add(row);
                    }
                }
                return Http.Reply.ok(map("total_rows", liveCount(), "offset", 0, "rows", rows));
            }
            boolean descending = req.flag("descending");
            String start = str(firstNonNull(req.jsonQuery("startkey"), req.jsonQuery("start_key")));
            String end = str(firstNonNull(req.jsonQuery("endkey"), req.jsonQuery("end_key")));
            boolean inclusiveEnd = !"false".equals(req.query.get("inclusive_end"));
            int skip = req.intQuery("skip", 0);
            int limit = req.intQuery("limit", Integer.MAX_VALUE);
            Collection<Doc> ordered = descending ? docs.descendingMap().values() : docs.values();
            int offset = 0;
            for (Doc doc : ordered) {
                if (doc.deleted) continue;
                int cmpStart = start == null ? 1 : doc.id.compareTo(start);
                if (descending ? cmpStart > 0 : cmpStart < 0) {
                    if (start != null) {
                        offset++;
                        continue;
                    }
                }
                if (end != null) {
                    int cmpEnd = doc.id.compareTo(end);
                    boolean past = descending ? (inclusiveEnd ? cmpEnd < 0 : cmpEnd <= 0) : (inclusiveEnd ? cmpEnd > 0 : cmpEnd >= 0);
                    if (past) break;
                }
                if (skip > 0) {
                    skip--;
                    offset++;
                    continue;
                }
                if (rows.size() >= limit) break;
                Map<String, Object> row = map("id", doc.id, "key", doc.id, "value", map("rev", doc.rev));
                if (includeDocs) row.put("doc", doc.toJson(false, false));
                rows.add(row);
            }
            return Http.Reply.ok(map("total_rows", liveCount(), "offset", offset, "rows", rows));
        }

        private long liveCount() {
            return docs.values().stream().filter(d -> !d.deleted).count();
        }

        Http.Reply changes(Http.Request request) {
            Map<String, Object> postBody = "POST".equals(request.method) ? request.jsonBody() : Collections.emptyMap();
            Http.Request req = request.withQueryValues(postBody);
            String sinceRaw = req.query.get("since");
            long since;
            synchronized (this) {
                since = sinceRaw == null || sinceRaw.isEmpty() ? 0 : "now".equals(sinceRaw) ? seq : parseSeq(sinceRaw);
            }
            // A continuous feed is answered here like longpoll, with one JSON reply, unlike
            // CouchDB, which streams one line per change and keeps the connection open.
            boolean longpoll = "longpoll".equals(req.query.get("feed")) || "continuous".equals(req.query.get("feed"));
            long timeout = req.query.containsKey("timeout") ? req.intQuery("timeout", 0) : LONGPOLL_DEFAULT_MS;
            long deadline = System.currentTimeMillis() + timeout;
            ChangeFilter filter = filterFor(req, postBody);
            int limit = req.intQuery("limit", Integer.MAX_VALUE);
            synchronized (this) {
                while (true) {
                    List<Object> results = collectChanges(req, since, filter, limit);
                    long now = System.currentTimeMillis();
                    if (!results.isEmpty() || !longpoll || now >= deadline) {
                        // A full page ends at its last row; otherwise the feed has been read up to
                        // the current sequence, matching or not, as CouchDB answers.
                        long lastSeq = results.size() >= limit
                                ? ((Number) ((Map<?, ?>) results.get(results.size() - 1)).get("seq")).longValue()
                                : req.flag("descending") ? 0 : Math.max(since, seq);
                        return Http.Reply.ok(map("results", results, "last_seq", lastSeq));
                    }
                    try {
                        wait(deadline - now);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return Http.Reply.ok(map("results", Collections.emptyList(), "last_seq", since));
                    }
                }
            }
        }

        private List<Object> collectChanges(Http.Request req, long since, ChangeFilter filter, int limit) {
            boolean includeDocs = req.flag("include_docs");
            boolean attachments = req.flag("attachments");
            boolean descending = req.flag("descending");
            List<Object> results = new ArrayList<>();
            List<Change> changes = new ArrayList<>();
            for (Map.Entry<Long, String> e : (descending ? bySeq.descendingMap() : bySeq.tailMap(since, false)).entrySet()) {
                changes.add(new Change(e.getKey(), docs.get(e.getValue())));
            }
            for (Change change : changes) {
                if (results.size() >= limit) break;
                if (!filter.accepts(change.doc)) continue;
                Map<String, Object> row = map("seq", change.seq, "id", change.doc.id,
                        "changes", Collections.singletonList(map("rev", change.doc.rev)));
                if (change.doc.deleted) row.put("deleted", true);
                if (includeDocs) row.put("doc", change.doc.toJson(false, attachments));
                results.add(row);
            }
            return results;
        }

        private ChangeFilter filterFor(Http.Request req, Map<String, Object> postBody) {
            String filterName = req.query.get("filter");
            if (filterName == null || filterName.isEmpty()) return doc -> true;
            switch (filterName) {
                case "_doc_ids": {
                    Object ids = postBody.get("doc_ids") != null ? postBody.get("doc_ids") : req.jsonQuery("doc_ids");
                    if (!(ids instanceof List)) throw fail(400, "bad_request", "`doc_ids` filter parameter is not a list of doc ids.");
                    Set<String> wanted = new HashSet<>();
                    for (Object id : (List<?>) ids) wanted.add(String.valueOf(id));
                    return doc -> wanted.contains(doc.id);
                }
                case "_design":
                    return doc -> doc.id.startsWith("_design/");
                case "_view": {
                    String viewPath = req.query.get("view");
                    if (viewPath == null || !viewPath.contains("/")) throw fail(400, "bad_request", "`view` filter parameter is not provided.");
                    String[] parts = viewPath.split("/", 2);
                    Map<String, Object> spec = viewSpec("_design/" + parts[0], parts[1]);
                    boolean hasKey = req.query.containsKey("key");
                    Object key = req.jsonQuery("key");
                    // A deleted document passes, so that its removal reaches the replicas too.
                    return doc -> doc.deleted || (!doc.id.startsWith("_design/") && matches(spec, doc) && (!hasKey || keyEquals(keyOf(spec, doc), key)));
                }
                case "_channels": {
                    String raw = req.query.get("channels");
                    Set<String> wanted = new HashSet<>();
                    if (raw != null) for (String c : raw.split(",")) if (!c.trim().isEmpty()) wanted.add(c.trim());
                    return doc -> doc.deleted || (!doc.id.startsWith("_design/") && !Collections.disjoint(wanted, channelsOf(doc)));
                }
                default:
                    throw fail(404, "not_found", "missing filter " + filterName);
            }
        }

        synchronized Http.Reply view(Http.Request req, String ddocId, String viewName) {
            // Views here have no reduce step: reduce, group and group_level are not read, unlike
            // CouchDB, which reduces a view that defines a reduce function.
            Map<String, Object> spec = viewSpec(ddocId, viewName);
            boolean includeDocs = req.flag("include_docs");
            boolean descending = req.flag("descending");
            List<Object[]> rows = new ArrayList<>();
            for (Doc doc : docs.values()) {
                if (doc.deleted || doc.id.startsWith("_design/") || !matches(spec, doc)) continue;
                rows.add(new Object[]{keyOf(spec, doc), doc});
            }
            Comparator<Object[]> order = (a, b) -> {
                int c = collate(a[0], b[0]);
                return c != 0 ? c : ((Doc) a[1]).id.compareTo(((Doc) b[1]).id);
            };
            rows.sort(descending ? order.reversed() : order);
            List<?> keys = req.jsonQuery("keys") instanceof List ? (List<?>) req.jsonQuery("keys") : null;
            boolean hasKey = req.query.containsKey("key");
            Object key = req.jsonQuery("key");
            Object start = firstNonNull(req.jsonQuery("startkey"), req.jsonQuery("start_key"));
            Object end = firstNonNull(req.jsonQuery("endkey"), req.jsonQuery("end_key"));
            int skip = req.intQuery("skip", 0);
            int limit = req.intQuery("limit", Integer.MAX_VALUE);
            List<Object> out = new ArrayList<>();
            for (Object[] row : rows) {
                Object k = row[0];
                if (hasKey && !keyEquals(k, key)) continue;
                if (keys != null && keys.stream().noneMatch(x -> keyEquals(k, x))) continue;
                if (start != null && (descending ? collate(k, start) > 0 : collate(k, start) < 0)) continue;
                // inclusive_end is not read for views, so the end key always counts as included,
                // unlike CouchDB, which excludes it when inclusive_end=false.
                if (end != null && (descending ? collate(k, end) < 0 : collate(k, end) > 0)) continue;
                if (skip > 0) {
                    skip--;
                    continue;
                }
                if (out.size() >= limit) break;
                Doc doc = (Doc) row[1];
                Object valueField = spec.get("value");
                Object value = valueField == null ? doc.toJson(false, false) : doc.body.get(String.valueOf(valueField));
                Map<String, Object> r = map("id", doc.id, "key", k, "value", value);
                if (includeDocs) r.put("doc", doc.toJson(false, false));
                out.add(r);
            }
            // offset is always 0 here, while CouchDB gives the position of the first returned row
            // among all the view's rows, so skipped and out-of-range rows would raise it there.
            return Http.Reply.ok(map("total_rows", rows.size(), "offset", 0, "rows", out));
        }

        synchronized Http.Reply show(String ddocId, String showName, String docId) {
            Doc ddoc = docs.get(ddocId);
            Object shows = ddoc == null || ddoc.deleted ? null : ddoc.body.get("shows");
            Object spec = shows instanceof Map ? ((Map<?, ?>) shows).get(showName) : null;
            if (!(spec instanceof Map)) throw fail(404, "not_found", "missing show " + showName);
            Doc doc = docId == null ? null : docs.get(docId);
            if (doc == null || doc.deleted) throw fail(404, "not_found", "missing");
            Map<String, Object> full = doc.toJson(false, false);
            Object fields = ((Map<?, ?>) spec).get("fields");
            if (!(fields instanceof List)) return Http.Reply.ok(full);
            Map<String, Object> picked = new LinkedHashMap<>();
            for (Object f : (List<?>) fields) picked.put(String.valueOf(f), full.get(String.valueOf(f)));
            return Http.Reply.ok(picked);
        }

        private Map<String, Object> viewSpec(String ddocId, String viewName) {
            Doc ddoc = docs.get(ddocId);
            Object views = ddoc == null || ddoc.deleted ? null : ddoc.body.get("views");
            Object spec = views instanceof Map ? ((Map<?, ?>) views).get(viewName) : null;
            if (!(spec instanceof Map)) throw fail(404, "not_found", "missing_named_view");
            @SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) spec;
            return m;
        }
    }

    private interface ChangeFilter {
        boolean accepts(Doc doc);
    }

    static boolean matches(Map<String, Object> spec, Doc doc) {
        Object where = spec.get("where");
        if (!(where instanceof Map)) return true;
        for (Map.Entry<?, ?> e : ((Map<?, ?>) where).entrySet()) {
            if (!keyEquals(doc.body.get(String.valueOf(e.getKey())), e.getValue())) return false;
        }
        return true;
    }

    static Object keyOf(Map<String, Object> spec, Doc doc) {
        Object keySpec = spec.get("key");
        Object key;
        if (keySpec instanceof List) {
            List<Object> parts = new ArrayList<>();
            for (Object f : (List<?>) keySpec) parts.add(doc.body.get(String.valueOf(f)));
            key = parts;
        } else if (keySpec != null) {
            key = "_id".equals(keySpec) ? doc.id : doc.body.get(String.valueOf(keySpec));
        } else {
            key = doc.id;
        }
        return key == null ? spec.get("default_key") : key;
    }

    /** A document's replication channels: its "channels" list, else its "owner", else "global". */
    static Set<String> channelsOf(Doc doc) {
        Set<String> channels = new HashSet<>();
        Object c = doc.body.get("channels");
        if (c instanceof List) for (Object o : (List<?>) c) channels.add(String.valueOf(o));
        else if (doc.body.get("owner") != null) channels.add(String.valueOf(doc.body.get("owner")));
        if (channels.isEmpty()) channels.add("global");
        return channels;
    }

    static boolean keyEquals(Object a, Object b) {
        return collate(a, b) == 0;
    }

    /** CouchDB's order of keys: null, false, true, numbers, strings, arrays, objects. */
    @SuppressWarnings("unchecked")
    static int collate(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        switch (ra) {
            case 1:
                return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3:
                // Strings compare in Java's UTF-16 order here, so "B" sorts before "a", unlike
                // CouchDB views, which use Unicode collation and sort "a" before "B".
                return ((String) a).compareTo((String) b);
            case 4: {
                List<Object> la = (List<Object>) a;
                List<Object> lb = (List<Object>) b;
                for (int i = 0; i < Math.min(la.size(), lb.size()); i++) {
                    int c = collate(la.get(i), lb.get(i));
                    if (c != 0) return c;
                }
                return Integer.compare(la.size(), lb.size());
            }
            case 5:
                // Objects compare by their text form here, unlike CouchDB, which compares them key
                // by key, in order.
                return String.valueOf(a).compareTo(String.valueOf(b));
            default:
                return 0;
        }
    }

    private static int rank(Object o) {
        if (o == null) return 0;
        if (o instanceof Boolean) return 1;
        if (o instanceof Number) return 2;
        if (o instanceof String) return 3;
        if (o instanceof List) return 4;
        return 5;
    }

    static int generationOf(String rev) {
        int dash = rev == null ? -1 : rev.indexOf('-');
        try {
            return dash < 0 ? 0 : Integer.parseInt(rev.substring(0, dash));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int compareRevs(String a, String b) {
        int c = Integer.compare(generationOf(a), generationOf(b));
        return c != 0 ? c : a.compareTo(b);
    }

    private static long parseSeq(String raw) {
        // Sequences are plain numbers here; "12-abc" style sequences keep their numeric prefix.
        String digits = raw.replaceAll("^\"|\"$", "");
        int dash = digits.indexOf('-');
        if (dash > 0) digits = digits.substring(0, dash);
        try {
            return Long.parseLong(digits);
        } catch (NumberFormatException e) {
            throw fail(400, "bad_request", "Malformed sequence supplied in 'since' parameter.");
        }
    }

    private static Map<String, Object> stripSpecial(Map<String, Object> json) {
        Map<String, Object> body = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : json.entrySet()) {
            if (!e.getKey().startsWith("_")) body.put(e.getKey(), e.getValue());
        }
        return Http.copy(body);
    }

    private static Object firstNonNull(Object a, Object b) {
        return a != null ? a : b;
    }

    static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5Hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : md5(data)) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
