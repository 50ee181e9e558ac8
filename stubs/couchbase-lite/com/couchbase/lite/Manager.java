// Stand-in for the Couchbase Lite 1.x fork's com.couchbase.lite.Manager (opens, lists, forgets and deletes local databases; builds replications).
package com.couchbase.lite;

import android.util.Log;

import com.couchbase.lite.spotme.DbCorruptionHandler;
import com.couchbase.lite.support.FileDirUtils;

import net.sqlcipher.database.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

/**
 * One Manager per app: every database lives as "<name>.cblite" (SQLite) plus a
 * "<name> attachments" folder in the directory of the context.
 */
public class Manager {
    private static final String TAG = "CBLite";
    public static final String DATABASE_SUFFIX = ".cblite";
    public static final ManagerOptions DEFAULT_OPTIONS = new ManagerOptions();

    /** Couchbase Lite's rule: lowercase letter first, then lowercase letters, digits and _$()+-/ */
    private static final Pattern LEGAL_NAME = Pattern.compile("^[a-z][a-z0-9_$()+/-]*$");

    private final File directory;
    private final Map<String, Database> databases = new HashMap<>();
    private volatile DbCorruptionHandler<SQLiteDatabase> corruptionHandler;
    private volatile OkHttpClient httpClient;

    public Manager(Context context, ManagerOptions options) throws IOException {
        this.directory = context.getFilesDir();
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Unable to create directory " + directory);
        }
    }

    public static boolean isValidDatabaseName(String databaseName) {
        return databaseName != null && databaseName.length() < 240 && LEGAL_NAME.matcher(databaseName).matches();
    }

    /** Registers the callback run when a database file of this manager turns out corrupted. */
    public void setDbCorruptionHandler(DbCorruptionHandler<SQLiteDatabase> handler) {
        this.corruptionHandler = handler;
    }

    DbCorruptionHandler<SQLiteDatabase> getDbCorruptionHandler() {
        return corruptionHandler;
    }

    /** The HTTP client replications use; one with default settings unless set. */
    public void setHttpClient(OkHttpClient client) {
        this.httpClient = client;
    }

    OkHttpClient getHttpClient() {
        if (httpClient == null) {
            synchronized (this) {
                if (httpClient == null) {
                    httpClient = new OkHttpClient();
                }
            }
        }
        return httpClient;
    }

    File getDatabaseFile(String name) {
        return new File(directory, FileDirUtils.getFileNameForDatabase(name) + DATABASE_SUFFIX);
    }

    /**
     * Opens the database, creating it when missing (fork: no checked exception). Returns null
     * when the name is illegal or the database can't be opened.
     */
    public synchronized Database getDatabase(String name) {
        try {
            return openDatabase(name, true);
        } catch (CouchbaseLiteException e) {
            Log.w(TAG, "Unable to open database " + name, e);
            return null;
        }
    }

    /** Opens the database only when it exists; null when it doesn't. */
    public synchronized Database getExistingDatabase(String name) throws CouchbaseLiteException {
        return openDatabase(name, false);
    }

    private Database openDatabase(String name, boolean create) throws CouchbaseLiteException {
        if (!isValidDatabaseName(name)) {
            throw new CouchbaseLiteException("Invalid database name: " + name, Status.BAD_REQUEST);
        }
        Database db = databases.get(name);
        if (db == null) {
            if (!create && !getDatabaseFile(name).exists()) {
                return null;
            }
            db = new Database(name, this);
            databases.put(name, db);
        }
        db.open();
        return db;
    }

    /**
     * Fork: the database object for name, without opening its file, so that it can be deleted.
     * Null when there is no such database.
     */
    public synchronized Database getDatabaseWithoutOpeningForDeletion(String name) {
        Database db = databases.get(name);
        if (db == null) {
            if (!isValidDatabaseName(name) || !getDatabaseFile(name).exists()) {
                return null;
            }
            db = new Database(name, this);
            databases.put(name, db);
        }
        return db;
    }

    public synchronized Collection<Database> allOpenDatabases() {
        List<Database> open = new ArrayList<>();
        for (Database db : databases.values()) {
            if (db.isOpen()) {
                open.add(db);
            }
        }
        return Collections.unmodifiableList(open);
    }

    /** Fork (public): closes the database and drops it from this manager; the data stays. */
    public synchronized void forgetDatabase(Database db) {
        if (databases.get(db.getName()) == db) {
            databases.remove(db.getName());
        }
        db.close();
    }

    /**
     * A replication described CouchDB "_replicate" style: "source" and "target" (a local database
     * name, or a remote URL string or {"url", "headers"} map), "continuous", "filter",
     * "query_params", "doc_ids", "headers", "batch_size", "connection_timeout",
     * "node_db_uuid", "create_target". Push when the source is local, pull when the target is.
     */
    public Replication getReplicator(Map<String, Object> properties) throws CouchbaseLiteException {
        Object source = properties.get("source");
        Object target = properties.get("target");
        String sourceUrl = urlOf(source);
        String targetUrl = urlOf(target);
        if (sourceUrl == null || targetUrl == null) {
            throw new CouchbaseLiteException("source and target are required", Status.BAD_REQUEST);
        }
        boolean push = !isRemote(sourceUrl);
        if (push == !isRemote(targetUrl)) {
            throw new CouchbaseLiteException("Exactly one of source and target must be remote", Status.BAD_REQUEST);
        }
        String localName = push ? sourceUrl : targetUrl;
        Database db = push ? getExistingDatabase(localName) : getDatabase(localName);
        if (db == null) {
            throw new CouchbaseLiteException("No database " + localName, Status.NOT_FOUND);
        }
        URL remote;
        try {
            remote = new URL(push ? targetUrl : sourceUrl);
        } catch (MalformedURLException e) {
            throw new CouchbaseLiteException("Bad remote URL", e, Status.BAD_REQUEST);
        }
        Replication replication = push ? db.createPushReplication(remote) : db.createPullReplication(remote);
        replication.setContinuous(Boolean.TRUE.equals(properties.get("continuous")));
        replication.setCreateTarget(Boolean.TRUE.equals(properties.get("create_target")));
        Object filter = properties.get("filter");
        if (filter instanceof String) {
            replication.setFilter((String) filter);
        }
        Object params = properties.get("query_params");
        if (params instanceof Map) {
            replication.setFilterParams(stringKeyed((Map<?, ?>) params));
        }
        Object docIds = properties.get("doc_ids");
        if (docIds instanceof Collection) {
            List<String> ids = new ArrayList<>();
            for (Object id : (Collection<?>) docIds) {
                ids.add(String.valueOf(id));
            }
            replication.setDocIds(ids);
        }
        Map<String, Object> headers = new HashMap<>();
        Object remoteSpec = push ? target : source;
        if (remoteSpec instanceof Map && ((Map<?, ?>) remoteSpec).get("headers") instanceof Map) {
            headers.putAll(stringKeyed((Map<?, ?>) ((Map<?, ?>) remoteSpec).get("headers")));
        }
        if (properties.get("headers") instanceof Map) {
            headers.putAll(stringKeyed((Map<?, ?>) properties.get("headers")));
        }
        replication.setHeaders(headers);
        if (properties.get("batch_size") instanceof Number) {
            replication.setBatchSize(((Number) properties.get("batch_size")).intValue());
        }
        if (properties.get("connection_timeout") instanceof Number) {
            replication.setConnectionTimeout(((Number) properties.get("connection_timeout")).intValue());
        }
        if (properties.get("node_db_uuid") instanceof String) {
            replication.setRemoteUuid((String) properties.get("node_db_uuid"));
        }
        return replication;
    }

    private static boolean isRemote(String url) {
        return url.contains("://");
    }

    private static String urlOf(Object spec) {
        if (spec instanceof String) {
            return (String) spec;
        }
        if (spec instanceof Map && ((Map<?, ?>) spec).get("url") instanceof String) {
            return (String) ((Map<?, ?>) spec).get("url");
        }
        return null;
    }

    private static Map<String, Object> stringKeyed(Map<?, ?> map) {
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            result.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        return result;
    }
}
