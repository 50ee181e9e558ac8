// Stand-in for Couchbase Lite 1.x com.couchbase.lite.Replication (push or pull of one local database with a remote CouchDB database over HTTP).
package com.couchbase.lite;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Pull: GET remote/_changes?include_docs=true&since=... (with the filter and its parameters, or
 * filter=_doc_ids), storing each new revision; a document whose local revision differs, or whose
 * attachments are not here yet, is fetched with GET remote/docid?rev=..&revs=true&attachments=true.
 * Push: POST remote/_bulk_docs with new_edits=false, each revision with its history and inline
 * attachments. The position reached (remote last_seq or local sequence) is kept in the local
 * database, so a new replication with the same settings goes on where the last one stopped.
 * A one-shot replication stops when it is caught up; a continuous one keeps waiting for changes
 * (longpoll on pull, local saves on push) and retries after network errors until stop().
 */
public class Replication {
    private static final MediaType JSON_TYPE = MediaType.parse("application/json");
    private static final int LONGPOLL_TIMEOUT_MILLIS = 25000;
    private static final long MAX_RETRY_DELAY_MILLIS = 60000;

    public enum ReplicationStatus {
        REPLICATION_STOPPED, REPLICATION_OFFLINE, REPLICATION_IDLE, REPLICATION_ACTIVE
    }

    public interface ChangeListener {
        void changed(ChangeEvent event);
    }

    public static class ChangeEvent {
        private final Replication source;
        private final ReplicationStatus status;
        private final int changeCount;
        private final int completedChangeCount;
        private final Throwable error;

        ChangeEvent(Replication source) {
            this.source = source;
            this.status = source.status;
            this.changeCount = source.changesCount;
            this.completedChangeCount = source.completedChangesCount;
            this.error = source.lastError;
        }

        public Replication getSource() {
            return source;
        }

        public ReplicationStatus getStatus() {
            return status;
        }

        public int getChangeCount() {
            return changeCount;
        }

        public int getCompletedChangeCount() {
            return completedChangeCount;
        }

        public Throwable getError() {
            return error;
        }
    }

    /** An HTTP status other than the expected one. */
    public static class HttpStatusException extends IOException {
        private final int code;

        HttpStatusException(int code, String message) {
            super("HTTP " + code + ": " + message);
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private final Database db;
    private final URL remote;
    private final boolean pull;
    private final List<ChangeListener> changeListeners = new CopyOnWriteArrayList<>();
    private boolean continuous;
    private boolean createTarget;
    private String filter;
    private Map<String, Object> filterParams;
    private List<String> docIds;
    private Map<String, Object> headers = new HashMap<>();
    private int batchSize = 100;
    private int connectionTimeoutMillis = 30000;
    private String remoteUuid;

    private volatile ReplicationStatus status = ReplicationStatus.REPLICATION_STOPPED;
    private volatile Throwable lastError;
    private volatile int changesCount;
    private volatile int completedChangesCount;
    private volatile boolean stopRequested;
    private Thread worker;
    private volatile Call currentCall;

    Replication(Database db, URL remote, boolean pull) {
        this.db = db;
        this.remote = remote;
        this.pull = pull;
    }

    public Database getLocalDatabase() {
        return db;
    }

    public URL getRemoteUrl() {
        return remote;
    }

    public boolean isPull() {
        return pull;
    }

    public boolean isContinuous() {
        return continuous;
    }

    public void setContinuous(boolean continuous) {
        this.continuous = continuous;
    }

    /** Push only: PUT the remote database before the first batch when it is missing. */
    public void setCreateTarget(boolean createTarget) {
        this.createTarget = createTarget;
    }

    public String getFilter() {
        return filter;
    }

    /** Pull only: the remote filter, e.g. "_view" or "_channels". */
    public void setFilter(String filter) {
        this.filter = filter;
    }

    public Map<String, Object> getFilterParams() {
        return filterParams;
    }

    public void setFilterParams(Map<String, Object> filterParams) {
        this.filterParams = filterParams;
    }

    public List<String> getDocIds() {
        return docIds;
    }

    public void setDocIds(List<String> docIds) {
        this.docIds = docIds;
    }

    public Map<String, Object> getHeaders() {
        return headers;
    }

    /** Extra HTTP headers of every request, e.g. authentication. */
    public void setHeaders(Map<String, Object> headers) {
        this.headers = headers != null ? new HashMap<>(headers) : new HashMap<String, Object>();
    }

    public void setBatchSize(int batchSize) {
        if (batchSize > 0) {
            this.batchSize = batchSize;
        }
    }

    public void setConnectionTimeout(int connectionTimeoutMillis) {
        if (connectionTimeoutMillis > 0) {
            this.connectionTimeoutMillis = connectionTimeoutMillis;
        }
    }

    /** Identity of the remote database; another uuid starts from the beginning again. */
    public void setRemoteUuid(String remoteUuid) {
        this.remoteUuid = remoteUuid;
    }

    public ReplicationStatus getStatus() {
        return status;
    }

    public boolean isRunning() {
        return status != ReplicationStatus.REPLICATION_STOPPED;
    }

    public Throwable getLastError() {
        return lastError;
    }

    public int getChangesCount() {
        return changesCount;
    }

    public int getCompletedChangesCount() {
        return completedChangesCount;
    }

    public void addChangeListener(ChangeListener listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        changeListeners.remove(listener);
    }

    public synchronized void start() {
        if (isRunning()) {
            return;
        }
        stopRequested = false;
        lastError = null;
        changesCount = 0;
        completedChangesCount = 0;
        db.replicationStarted(this);
        setStatus(ReplicationStatus.REPLICATION_ACTIVE);
        worker = new Thread(this::run, "Replication " + (pull ? "pull " : "push ") + db.getName());
        worker.setDaemon(true);
        worker.start();
    }

    /** Cancels the request under way and stops; a one-shot replication that is caught up has already stopped. */
    public void stop() {
        Thread running;
        synchronized (this) {
            stopRequested = true;
            running = worker;
        }
        if (running != null && running != Thread.currentThread()) {
            running.interrupt();
        }
        Call call = currentCall;
        if (call != null) {
            call.cancel();
        }
    }

    private void setStatus(ReplicationStatus newStatus) {
        status = newStatus;
        notifyListeners();
    }

    private void notifyListeners() {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : changeListeners) {
            listener.changed(event);
        }
    }

    private void run() {
        long retryDelay = 1000;
        try {
            while (!stopRequested) {
                try {
                    boolean caughtUp = pull ? pullBatch() : pushBatch();
                    retryDelay = 1000;
                    if (caughtUp) {
                        if (!continuous) {
                            break;
                        }
                        if (status != ReplicationStatus.REPLICATION_IDLE) {
                            setStatus(ReplicationStatus.REPLICATION_IDLE);
                        }
                        if (!pull) {
                            db.waitForChangeAfter(pushCheckpoint(), LONGPOLL_TIMEOUT_MILLIS);
                        }
                    } else if (status != ReplicationStatus.REPLICATION_ACTIVE) {
                        setStatus(ReplicationStatus.REPLICATION_ACTIVE);
                    }
                } catch (IOException | CouchbaseLiteException | RuntimeException e) {
                    if (stopRequested) {
                        break;
                    }
                    lastError = e;
                    if (!continuous || isPermanent(e)) {
                        break;
                    }
                    setStatus(ReplicationStatus.REPLICATION_OFFLINE);
                    Thread.sleep(retryDelay);
                    retryDelay = Math.min(retryDelay * 2, MAX_RETRY_DELAY_MILLIS);
                }
            }
        } catch (InterruptedException e) {
            // stop() interrupts the wait.
        } finally {
            synchronized (this) {
                worker = null;
            }
            db.replicationStopped(this);
            setStatus(ReplicationStatus.REPLICATION_STOPPED);
        }
    }

    /** 401/403/404 and a closed database won't heal by retrying. */
    private static boolean isPermanent(Exception e) {
        if (e instanceof HttpStatusException) {
            int code = ((HttpStatusException) e).getCode();
            return code == 401 || code == 403 || code == 404;
        }
        return e instanceof IllegalStateException;
    }

    // ---- HTTP ------------------------------------------------------------------------------

    private OkHttpClient client(int readTimeoutMillis) {
        return db.getManager().getHttpClient().newBuilder()
                .connectTimeout(connectionTimeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeoutMillis, TimeUnit.MILLISECONDS)
                .build();
    }

    private HttpUrl.Builder url() {
        HttpUrl base = HttpUrl.get(remote);
        if (base == null) {
            throw new IllegalStateException("Not an HTTP URL: " + remote);
        }
        HttpUrl.Builder builder = base.newBuilder();
        // "http://host/db/" ends in an empty segment; drop it so that path segments follow "db".
        List<String> segments = base.pathSegments();
        if (!segments.isEmpty() && segments.get(segments.size() - 1).isEmpty()) {
            builder.removePathSegment(segments.size() - 1);
        }
        return builder;
    }

    private Request.Builder request(HttpUrl url) {
        Request.Builder builder = new Request.Builder().url(url).header("Accept", "application/json");
        for (Map.Entry<String, Object> header : headers.entrySet()) {
            if (header.getValue() != null) {
                builder.header(header.getKey(), header.getValue().toString());
            }
        }
        return builder;
    }

    private Object call(Request request, int readTimeoutMillis, int... expected) throws IOException {
        Call call = client(readTimeoutMillis).newCall(request);
        currentCall = call;
        try (Response response = call.execute()) {
            String body = response.body() != null ? response.body().string() : "";
            for (int code : expected) {
                if (response.code() == code) {
                    return body.isEmpty() ? null : Database.JSON.readValue(body, Object.class);
                }
            }
            throw new HttpStatusException(response.code(), request.method() + " " + request.url() + ": " + body);
        } finally {
            currentCall = null;
        }
    }

    // ---- checkpoints -----------------------------------------------------------------------

    private String checkpointKey() {
        Map<String, Object> identity = new TreeMap<>();
        identity.put("remote", remote.toString());
        identity.put("pull", pull);
        identity.put("filter", filter);
        identity.put("params", filterParams != null ? new TreeMap<>(filterParams) : null);
        identity.put("doc_ids", docIds);
        identity.put("uuid", remoteUuid);
        try {
            // The position is kept only in the local database under this key, unlike Couchbase
            // Lite, which also saves its checkpoint in a _local document on the remote database.
            return "checkpoint/" + Database.hex(Database.md5(
                    Database.JSON.writeValueAsString(identity).getBytes("UTF-8")));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private long pushCheckpoint() {
        String value = db.getInfo(checkpointKey());
        return value != null ? Long.parseLong(value) : 0;
    }

    // ---- pull ------------------------------------------------------------------------------

    /** One _changes batch; true when the remote has nothing more after it. */
    @SuppressWarnings("unchecked")
    private boolean pullBatch() throws IOException, CouchbaseLiteException {
        String key = checkpointKey();
        String since = db.getInfo(key);
        boolean longpoll = continuous && status == ReplicationStatus.REPLICATION_IDLE;
        HttpUrl.Builder url = url().addPathSegment("_changes")
                .addQueryParameter("include_docs", "true")
                .addQueryParameter("style", "main_only")
                .addQueryParameter("limit", String.valueOf(batchSize));
        if (since != null) {
            url.addQueryParameter("since", since);
        }
        if (docIds != null) {
            url.addQueryParameter("filter", "_doc_ids")
                    .addQueryParameter("doc_ids", Database.JSON.writeValueAsString(docIds));
        } else if (filter != null) {
            url.addQueryParameter("filter", filter);
            if (filterParams != null) {
                for (Map.Entry<String, Object> param : filterParams.entrySet()) {
                    url.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
                }
            }
        }
        if (longpoll) {
            url.addQueryParameter("feed", "longpoll").addQueryParameter("timeout", String.valueOf(LONGPOLL_TIMEOUT_MILLIS));
        }
        int readTimeout = longpoll ? LONGPOLL_TIMEOUT_MILLIS + connectionTimeoutMillis : connectionTimeoutMillis;
        Map<String, Object> changes = (Map<String, Object>) call(request(url.build()).get().build(), readTimeout, 200);
        List<Object> results = changes != null && changes.get("results") instanceof List
                ? (List<Object>) changes.get("results") : Collections.emptyList();
        if (!results.isEmpty()) {
            if (status != ReplicationStatus.REPLICATION_ACTIVE) {
                setStatus(ReplicationStatus.REPLICATION_ACTIVE);
            }
            changesCount += results.size();
            notifyListeners();
        }
        for (Object item : results) {
            if (stopRequested) {
                return true;
            }
            pullChange((Map<String, Object>) item);
            completedChangesCount++;
            notifyListeners();
        }
        Object lastSeq = changes != null ? changes.get("last_seq") : null;
        if (lastSeq != null) {
            db.setInfo(key, lastSeq instanceof String ? (String) lastSeq : Database.JSON.writeValueAsString(lastSeq));
        }
        return results.size() < batchSize;
    }

    @SuppressWarnings("unchecked")
    private void pullChange(Map<String, Object> change) throws IOException, CouchbaseLiteException {
        String docId = String.valueOf(change.get("id"));
        Map<String, Object> doc = change.get("doc") instanceof Map ? (Map<String, Object>) change.get("doc") : null;
        String rev = doc != null && doc.get("_rev") != null ? doc.get("_rev").toString() : firstChangeRev(change);
        if (rev == null || db.hasRevision(docId, rev)) {
            return;
        }
        if (doc == null) {
            doc = new LinkedHashMap<>();
            doc.put("_id", docId);
            doc.put("_rev", rev);
            if (Boolean.TRUE.equals(change.get("deleted"))) {
                doc.put("_deleted", true);
            }
        }
        boolean needHistory = db.getCurrentRevisionId(docId) != null;
        if (needHistory || missingAttachments(doc)) {
            HttpUrl url = url().addPathSegment(docId)
                    .addQueryParameter("rev", rev)
                    .addQueryParameter("revs", "true")
                    .addQueryParameter("attachments", "true")
                    .build();
            doc = (Map<String, Object>) call(request(url).get().build(), connectionTimeoutMillis, 200);
        }
        db.forceInsert(docId, history(doc, rev), doc);
    }

    @SuppressWarnings("unchecked")
    private static String firstChangeRev(Map<String, Object> change) {
        if (change.get("changes") instanceof List && !((List<Object>) change.get("changes")).isEmpty()) {
            Object first = ((List<Object>) change.get("changes")).get(0);
            if (first instanceof Map && ((Map<String, Object>) first).get("rev") != null) {
                return ((Map<String, Object>) first).get("rev").toString();
            }
        }
        return null;
    }

    private boolean missingAttachments(Map<String, Object> doc) {
        Object spec = doc.get("_attachments");
        if (!(spec instanceof Map) || Boolean.TRUE.equals(doc.get("_deleted"))) {
            return false;
        }
        for (Object value : ((Map<?, ?>) spec).values()) {
            Map<?, ?> meta = (Map<?, ?>) value;
            if (!(meta.get("data") instanceof String)
                    && (meta.get("digest") == null || db.blobKeyForDigest(meta.get("digest").toString()) == null)) {
                return true;
            }
        }
        return false;
    }

    /** Revision ids newest first from "_revisions" {start, ids}, or just rev. */
    private static List<String> history(Map<String, Object> doc, String rev) {
        List<String> history = new ArrayList<>();
        Object revisions = doc.get("_revisions");
        if (revisions instanceof Map) {
            Object start = ((Map<?, ?>) revisions).get("start");
            Object ids = ((Map<?, ?>) revisions).get("ids");
            if (start instanceof Number && ids instanceof List) {
                int generation = ((Number) start).intValue();
                for (Object id : (List<?>) ids) {
                    history.add(generation-- + "-" + id);
                }
            }
        }
        if (history.isEmpty() || !history.get(0).equals(rev)) {
            history.clear();
            history.add(rev);
        }
        return history;
    }

    // ---- push ------------------------------------------------------------------------------

    /** One _bulk_docs batch; true when every local change has been pushed. */
    @SuppressWarnings("unchecked")
    private boolean pushBatch() throws IOException, CouchbaseLiteException {
        if (createTarget) {
            call(request(url().build()).put(RequestBody.create(JSON_TYPE, "")).build(),
                    connectionTimeoutMillis, 201, 202, 412);
            createTarget = false;
        }
        String key = checkpointKey();
        long since = pushCheckpoint();
        List<Database.PushChange> changes = new ArrayList<>();
        long lastSeq = since;
        boolean more = true;
        // Collect up to batchSize wanted changes, skipping documents outside docIds.
        while (changes.size() < batchSize && more) {
            List<Database.PushChange> page = db.changesSince(lastSeq, batchSize);
            more = page.size() == batchSize;
            for (Database.PushChange change : page) {
                lastSeq = change.sequence;
                // Only docIds narrows a push here, and filter and filter params are ignored,
                // unlike Couchbase Lite, whose push runs the named local filter function on each
                // revision.
                if (docIds == null || docIds.contains(change.docId)) {
                    changes.add(change);
                    if (changes.size() == batchSize) {
                        more = true;
                        break;
                    }
                }
            }
        }
        if (!changes.isEmpty()) {
            if (status != ReplicationStatus.REPLICATION_ACTIVE) {
                setStatus(ReplicationStatus.REPLICATION_ACTIVE);
            }
            changesCount += changes.size();
            notifyListeners();
            List<Map<String, Object>> docs = new ArrayList<>();
            for (Database.PushChange change : changes) {
                docs.add(change.doc);
            }
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("new_edits", false);
            body.put("docs", docs);
            // Every collected revision goes straight to _bulk_docs here, unlike Couchbase Lite,
            // which first asks the remote through _revs_diff which revisions it lacks and sends
            // only those.
            Object result = call(request(url().addPathSegment("_bulk_docs").build())
                            .post(RequestBody.create(JSON_TYPE, Database.JSON.writeValueAsBytes(body))).build(),
                    connectionTimeoutMillis, 201, 202);
            // new_edits=false answers only the failed documents.
            if (result instanceof List) {
                for (Object item : (List<Object>) result) {
                    if (item instanceof Map && ((Map<String, Object>) item).get("error") != null) {
                        lastError = new HttpStatusException(Status.UPSTREAM_ERROR, String.valueOf(item));
                    }
                }
            }
            completedChangesCount += changes.size();
            notifyListeners();
        }
        if (lastSeq > since) {
            db.setInfo(key, String.valueOf(lastSeq));
        }
        return !more;
    }
}
