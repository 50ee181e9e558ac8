package com.prirero.android.api;

import com.couchbase.lite.Attachment;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.SavedRevision;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.palominolabs.http.url.UrlBuilder;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One CouchDB-style database of a {@link PrireRoServer}: documents read and written as JSON,
 * attachments read as streams. On a local server the database is the Couchbase Lite database of
 * the same name; on a remote one every call is an HTTP request to
 * scheme://host:port/databaseName/...
 *
 * A missing document or attachment is a {@link FileNotFoundException}; any other failure an
 * IOException.
 */
public class PrireRoDatabase {

    private static final MediaType JSON = MediaType.parse("application/json");
    private static final String DOC_ID = "_id";
    private static final String DOC_REV = "_rev";

    private final PrireRoServer server;
    private final String databaseName;

    public PrireRoDatabase(PrireRoServer server, String databaseName) {
        this.server = server;
        this.databaseName = databaseName;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    /**
     * The server's host: URLs with this host point into this database (see ImageStreamFetcher).
     */
    public String getHost() {
        return server.getHost();
    }

    /**
     * A new builder for scheme://host:port/databaseName, to which callers append path segments.
     */
    public UrlBuilder getUrlBuilder() {
        return server.getUrlBuilder().pathSegment(databaseName);
    }

    /**
     * The document with the given id, converted to type (Map.class gives the raw JSON object,
     * with "_id", "_rev" and "_attachments").
     */
    public <T> T get(Class<T> type, String docId) throws IOException {
        ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
        if (server.isLocal()) {
            try {
                return mapper.convertValue(getLocalDocument(docId).getProperties(), type);
            } catch (IllegalArgumentException e) {
                throw new IOException("Document " + docId + " is no " + type.getSimpleName(), e);
            }
        }
        try (InputStream in = getStream(getUrlBuilder().pathSegment(docId), "GET", null, null)) {
            return mapper.readValue(in, type);
        }
    }

    /**
     * Saves a new document and sets the id (generated when it has none) and the revision the
     * database gave it.
     */
    public void create(PrireRoDocument document) throws IOException {
        Map<String, Object> properties = ObjectMapperFactory.getObjectMapper()
                .convertValue(document, ObjectMapperFactory.getObjectMapper().getTypeFactory()
                        .constructMapType(HashMap.class, String.class, Object.class));
        String[] idAndRev = save(properties);
        document.setId(idAndRev[0]);
        document.setRevision(idAndRev[1]);
    }

    /**
     * Saves a new document from its JSON properties ("_id" optional) and returns its id.
     */
    public String create(Map<String, Object> properties) throws IOException {
        return save(new HashMap<>(properties))[0];
    }

    /**
     * The content of the named attachment of a document.
     */
    public InputStream getAttachment(String docId, String name) throws IOException {
        if (server.isLocal()) {
            return getLocalAttachment(docId, name);
        }
        return getStream(getUrlBuilder().pathSegment(docId).pathSegment(name), "GET", null, null);
    }

    /**
     * The body of a request to a URL of this database's server, e.g. one built from
     * {@link #getUrlBuilder()}. headers and body may be null. A status other than 2xx throws
     * (404: FileNotFoundException).
     *
     * On a local server only GET of a document (databaseName/docId), of an attachment
     * (databaseName/docId/name, where the name may contain "/"), of a design document's view or of
     * its show is answered.
     */
    public InputStream getStream(UrlBuilder urlBuilder, String method, Map<String, String> headers, String body)
            throws IOException {
        String url = urlBuilder.toUrlString();
        if (server.isLocal()) {
            return getLocalStream(url, method);
        }

        Request.Builder request = server.getRequestBuilder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
        }
        RequestBody requestBody = body == null ? null : RequestBody.create(JSON, body);
        if (requestBody == null && ("POST".equals(method) || "PUT".equals(method))) {
            // OkHttp requires a body for these methods.
            requestBody = RequestBody.create(JSON, "");
        }
        request.method(method, requestBody);

        Response response = server.httpClient.newCall(request.build()).execute();
        ResponseBody responseBody = response.body();
        if (!response.isSuccessful()) {
            String message = "HTTP " + response.code() + " for " + method + " " + url;
            if (responseBody != null) {
                responseBody.close();
            }
            if (response.code() == 404) {
                throw new FileNotFoundException(message);
            }
            throw new IOException(message);
        }
        if (responseBody == null) {
            return new ByteArrayInputStream(new byte[0]);
        }
        return responseBody.byteStream();
    }

    /**
     * Returns the saved document's id and revision.
     */
    private String[] save(Map<String, Object> properties) throws IOException {
        // A null id or revision would be stored as such; absent means "new" to both stores.
        if (properties.get(DOC_ID) == null) {
            properties.remove(DOC_ID);
        }
        if (properties.get(DOC_REV) == null) {
            properties.remove(DOC_REV);
        }

        if (server.isLocal()) {
            Database database = openLocal();
            String id = (String) properties.get(DOC_ID);
            Document document = id == null ? database.createDocument() : database.getDocument(id);
            try {
                SavedRevision revision = document.putProperties(properties);
                return new String[]{document.getId(), revision.getId()};
            } catch (CouchbaseLiteException e) {
                throw new IOException("Unable to save document in " + databaseName, e);
            }
        }

        ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
        String json = mapper.writeValueAsString(properties);
        String id = (String) properties.get(DOC_ID);
        // POST to the database generates an id; PUT stores under the given one.
        UrlBuilder url = id == null ? getUrlBuilder() : getUrlBuilder().pathSegment(id);
        try (InputStream in = getStream(url, id == null ? "POST" : "PUT", null, json)) {
            Map<?, ?> result = mapper.readValue(in, Map.class);
            return new String[]{(String) result.get("id"), (String) result.get("rev")};
        }
    }

    private Database openLocal() throws IOException {
        try {
            Database database = PrireRoServer.couchbaseManager.getExistingDatabase(databaseName);
            if (database == null) {
                throw new FileNotFoundException("No local database " + databaseName);
            }
            return database;
        } catch (CouchbaseLiteException e) {
            throw new IOException("Unable to open local database " + databaseName, e);
        }
    }

    private Document getLocalDocument(String docId) throws IOException {
        Document document = openLocal().getExistingDocument(docId);
        if (document == null || document.isDeleted()) {
            throw new FileNotFoundException("No document " + docId + " in " + databaseName);
        }
        return document;
    }

    private InputStream getLocalAttachment(String docId, String name) throws IOException {
        Attachment attachment = getLocalDocument(docId).getCurrentRevision().getAttachment(name);
        if (attachment == null) {
            throw new FileNotFoundException("No attachment " + name + " on " + docId + " in " + databaseName);
        }
        try {
            return attachment.getContent();
        } catch (CouchbaseLiteException e) {
            throw new IOException("Unable to read attachment " + name + " of " + docId, e);
        }
    }

    private InputStream getLocalStream(String url, String method) throws IOException {
        List<String> segments = pathSegments(url);
        if (!"GET".equals(method) || segments.size() < 2 || !databaseName.equals(segments.get(0))) {
            throw new IOException("Not answered by the local database " + databaseName + ": " + method + " " + url);
        }
        String docId = segments.get(1);
        if ("_design".equals(docId) && segments.size() >= 5) {
            return getLocalDesignResult(segments, url);
        }
        if ("_design".equals(docId) && segments.size() == 3) {
            docId = "_design/" + segments.remove(2);
        } else if (docId.startsWith("_")) {
            throw new IOException("Not answered by the local database " + databaseName + ": " + url);
        }
        if (segments.size() == 2) {
            Map<String, Object> properties = getLocalDocument(docId).getProperties();
            return new ByteArrayInputStream(ObjectMapperFactory.getObjectMapper().writeValueAsBytes(properties));
        }
        String name = String.join("/", segments.subList(2, segments.size()));
        return getLocalAttachment(docId, name);
    }

    /**
     * databaseName/_design/d/_view/v?query or databaseName/_design/d/_show/s/docId, answered by the
     * Couchbase Lite database's views and shows.
     */
    private InputStream getLocalDesignResult(List<String> segments, String url) throws IOException {
        String designDocId = "_design/" + segments.get(2);
        Map<String, Object> result;
        try {
            if ("_view".equals(segments.get(3)) && segments.size() == 5) {
                Map<String, String> query = new HashMap<>();
                String rawQuery = URI.create(url).getRawQuery();
                for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
                result = openLocal().queryView(designDocId, segments.get(4), query);
            } else if ("_show".equals(segments.get(3))) {
                String docId = segments.size() > 5 ? String.join("/", segments.subList(5, segments.size())) : null;
                result = openLocal().runShow(designDocId, segments.get(4), docId);
            } else {
                throw new IOException("Not answered by the local database " + databaseName + ": " + url);
            }
        } catch (CouchbaseLiteException e) {
            if (e.getCBLStatus() != null && e.getCBLStatus().getCode() == 404) {
                throw new FileNotFoundException(e.getMessage());
            }
            throw new IOException("Unable to answer " + url, e);
        }
        return new ByteArrayInputStream(ObjectMapperFactory.getObjectMapper().writeValueAsBytes(result));
    }

    private static List<String> pathSegments(String url) throws IOException {
        String rawPath;
        try {
            rawPath = new URI(url).getRawPath();
        } catch (URISyntaxException e) {
            throw new IOException("Malformed URL: " + url, e);
        }
        List<String> segments = new ArrayList<>();
        if (rawPath == null) {
            return segments;
        }
        for (String segment : rawPath.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(decode(segment));
            }
        }
        return segments;
    }

    private static String decode(String segment) throws UnsupportedEncodingException {
        // URLDecoder would turn "+" into a space, which a path segment keeps as it is.
        return URLDecoder.decode(segment.replace("+", "%2B"), "UTF-8");
    }

    @Override
    public String toString() {
        return "PrireRoDatabase{" + databaseName + " on " + server + '}';
    }
}
