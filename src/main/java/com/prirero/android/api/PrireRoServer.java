/*
 * Represents one CouchDB server: either a remote host reached over HTTP through OkHttp or, when
 * the host is a local IP address, the on-device Couchbase Lite manager. Each database operation
 * branches on isLocal. Local calls go through the shared manager, while remote calls build URLs
 * from scheme, host and port and send requests carrying the stored headers. Convenience
 * constructors fill in the active event and derive auth headers from it.
 */
package com.prirero.android.api;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Manager;
import com.palominolabs.http.url.UrlBuilder;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.exceptions.DatabaseAccessException;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.PrireRoLog;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * PrireRoServer to communicate with CouchDB instances
 * Representation of a single CouchDB instance to open databases on
 */
public class PrireRoServer {

    private static final String TAG = "PrireRoServer";

    /**
     * URL.getPort returns -1 when the URL names no port, so getUrlBuilder then leaves the port
     * out.
     */
    private static final int NO_PORT_SPECIFIED = -1;

    /**
     * The manager is fetched once when the class loads and is used by every instance.
     */
    protected static final PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();
    protected static final Manager couchbaseManager = prireRoApplication.getCouchbaseManager();

    protected final OkHttpClient httpClient = prireRoApplication.getHttpClient();
    protected final String scheme;
    protected final boolean isLocal;
    protected final Headers httpHeaders;
    protected String host;
    protected int port;

    public PrireRoServer(URL couchDbUrl) {
        this(couchDbUrl.getProtocol(), couchDbUrl.getHost(), couchDbUrl.getPort());
    }

    public PrireRoServer(URL couchDbUrl, PrireRoEvent prireRoEvent) {
        this(couchDbUrl.getProtocol(), couchDbUrl.getHost(), couchDbUrl.getPort(), prireRoEvent);
    }

    public PrireRoServer(String scheme, String host, int port) {
        // Falls back to the application's active event for deriving the auth headers.
        this(scheme, host, port, prireRoApplication.getActiveEvent());
    }

    public PrireRoServer(String scheme, String host, int port, PrireRoEvent event) {
        this(scheme, host, port, NetworkHelper.getServerAuthHeaders(event));
    }

    public PrireRoServer(String scheme, String host, int port, Map<String, String> headers) {
        this.host = host;
        this.port = port;
        this.scheme = scheme;

        isLocal = NetworkHelper.isLocalIpAddress(host);
        // Local hosts get no headers, so auth headers are only sent to remote servers.
        httpHeaders = isLocal ? Headers.of() : Headers.of(headers);
    }

    public void closeDatabase(PrireRoDatabase database) {
        if (database == null) return;
        closeDatabase(database.getDatabaseName());
    }

    /**
     * Forgets the first open database with a matching name; nothing happens if none is open.
     */
    public void closeDatabase(String databaseName) {
        for (Database db : couchbaseManager.allOpenDatabases()) {
            if (db.getName().equals(databaseName)) {
                couchbaseManager.forgetDatabase(db);
                break;
            }
        }
    }

    public boolean createDatabase(String databaseName) throws DatabaseAccessException {
        if (isLocal) {
            return createLocalDatabase(databaseName);
        } else {
            try {
                UrlBuilder builder = getUrlBuilder().pathSegment(databaseName);
                String url = builder.toUrlString();
                RequestBody body = RequestBody.create(MediaType.parse("application/json"), "");
                Request request = getRequestBuilder().url(url).put(body).build();
                Response response = httpClient.newCall(request).execute();
                final int created = 201;
                return response.code() == created;
            } catch (IOException e) {
                throw new DatabaseAccessException("Unable to connect to server", e);
            }
        }
    }

    public boolean createLocalDatabase(String databaseName) throws DatabaseAccessException {
        // The manager's getDatabase creates the database when it is absent, so a null result is
        // the only failure case here.
        Database database = prireRoApplication.getCouchbaseManager().getDatabase(databaseName);
        if (database == null) {
            throw new DatabaseAccessException("Unable to create database: " + databaseName);
        } else {
            return true;
        }
    }

    /**
     * Remote servers are never touched here and return false. Local deletion returns true even
     * when no database by that name exists.
     */
    public boolean deleteDatabase(String databaseName) throws CouchbaseLiteException, IOException {
        if (isLocal) {
            Database database = couchbaseManager.getDatabaseWithoutOpeningForDeletion(databaseName);

            if (database != null) {
                try {
                    database.delete();
                } catch (IllegalStateException exception) {
                    // If Couchbase Lite refuses with IllegalStateException, the file at the
                    // database path is removed directly; only a failed removal of an existing file
                    // throws IOException.
                    PrireRoLog.e(TAG,
                                "Unable to deleted CBL db, trying to clean files directly",
                                exception);
                    String path = database.getPath();
                    File file = new File(path);
                    if (file.exists() && !file.delete()) {
                        throw new IOException("DB can't be deleted: " + databaseName);
                    }
                }
            }

            return true;
        } else {
            return false;
        }
    }

    public Headers getHeaders() {
        return httpHeaders;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public PrireRoDatabase openDatabase(String databaseName) throws DatabaseAccessException {
        return openDatabase(databaseName, false);
    }

    /**
     * Remote opening first sends a GET for the database URL. Status 200 succeeds, and 404 with
     * createIfNeeded creates the database and succeeds. Any other status, including 404 without
     * createIfNeeded, throws with the response body text. For example, a 404 with createIfNeeded
     * true, followed by a 201 from createDatabase, returns a new PrireRoDatabase.
     */
    public PrireRoDatabase openDatabase(String databaseName, boolean createIfNeeded)
            throws DatabaseAccessException {
        if (isLocal) {
            return openLocalDatabase(databaseName, createIfNeeded);
        } else {
            try {
                UrlBuilder builder = getUrlBuilder().pathSegment(databaseName);
                String url = builder.toUrlString();
                Request request = getRequestBuilder().url(url).get().build();
                Response response = httpClient.newCall(request).execute();

                if (createIfNeeded && response.code() == 404) {
                    if (!createDatabase(databaseName)) {
                        throw new DatabaseAccessException(
                                "Unable to create database: " + databaseName);
                    }
                } else if (response.code() != 200) {
                    throw new DatabaseAccessException(
                            "HTTP status code " + response.code() + ": " + response.body()
                                    .string());
                }

                // Closing the body frees the connection on the success paths, since its contents
                // are never read.
                if (response.body() != null) {
                    response.body().close();
                }

                return new PrireRoDatabase(this, databaseName);
            } catch (IOException e) {
                throw new DatabaseAccessException("Unable to connect to server", e);
            }
        }
    }

    /**
     * Without createIfNeeded, only an existing database opens. A null result and any other failure
     * are both wrapped into DatabaseAccessException by the catch, so IllegalStateException never
     * leaves this method.
     */
    public PrireRoDatabase openLocalDatabase(String databaseName, boolean createIfNeeded)
            throws DatabaseAccessException, IllegalStateException {
        try {
            Database cblDatabase = createIfNeeded ? couchbaseManager.getDatabase(databaseName)
                    : couchbaseManager.getExistingDatabase(databaseName);

            if (cblDatabase == null) {
                throw new IllegalStateException("Unable to open database");
            } else {
                return new PrireRoDatabase(this, databaseName);
            }
        } catch (Exception e) {
            throw new DatabaseAccessException("Unable to connect to local DB: " + databaseName, e);
        }
    }

    /**
     * Host and port can change after construction. URLs built after setHost or setPort point at
     * the new address, while isLocal and the headers stay as computed at construction.
     */
    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    UrlBuilder getUrlBuilder() {
        return port != NO_PORT_SPECIFIED
                ? UrlBuilder.forHost(scheme, host, port)
                : UrlBuilder.forHost(scheme, host);
    }

    /**
     * Every remote request built here carries the stored headers, which are empty for local hosts.
     */
    Request.Builder getRequestBuilder() {
        return new Request.Builder().headers(httpHeaders);
    }

    @Override
    public String toString() {
        return "PrireRoServer{" +
                "host='" +
                host +
                '\'' +
                ", httpHeaders=" +
                httpHeaders +
                ", isLocal=" +
                isLocal +
                ", port=" +
                port +
                ", scheme='" +
                scheme +
                '\'' +
                ", httpClient=" +
                httpClient +
                '}';
    }
}
