// Stands in for the servers the app talks to (directory service, app service, branding host, the event's node and its API, live-stream reactions, realtime signals), on this machine, named by its host name.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One local server for everything the app would reach over the network, holding one sample event.
 * <pre>
 * LocalServer server = new LocalServer();
 * String base = server.start();                       // "http://HOSTNAME:PORT/"
 * DirectoryService.setCustomDsUrl(server.getDirectoryServiceUrl());
 * ...
 * server.getMailRequests();                           // the mails the services were asked to send
 * server.stop();
 * </pre>
 * URL shapes, from the base URL:
 * <ul>
 * <li>{@code ds/api/v1/...}: directory service, app service and branding host ({@link Directory}).</li>
 * <li>{@code api/v1/...}: the event node's API ({@link EventNode}).</li>
 * <li>anything else: the node's CouchDB-style databases ({@link CouchNode}); the event's database is
 * named by the data file's "database".</li>
 * </ul>
 * Realtime signals: {@code api/v1/eid/{eid}/signals} redirects the app's web socket to {@link Signals}.
 */
public final class LocalServer {

    private final Sample sample;
    private final CouchNode couch = new CouchNode();
    private final Signals signals = new Signals();
    private EventNode node;
    private Directory directory;
    private HttpServer http;
    private ExecutorService executor;
    private String baseUrl;
    /** The setting localserver.nodeHost, else (at start) this machine's host name. */
    private String nodeHostName = System.getProperty("localserver.nodeHost");
    private int port;
    private int signalsPort;

    /** A server holding the sample event of sample-event.json. */
    public LocalServer() {
        this(Sample.DEFAULT_RESOURCE);
    }

    /** A server holding the event of another data file beside this class (same shape). */
    public LocalServer(String sampleResource) {
        this.sample = Sample.load(sampleResource);
    }

    /**
     * The host name this server is reached by, the node URLs included (default: the setting
     * localserver.nodeHost, else this machine's host name): not one the app takes for the device
     * itself (NetworkHelper.isLocalIpAddress: "localhost" or a local address), so that the app
     * reads the node's documents, images and files from the node. Set before start().
     */
    public synchronized void setNodeHostName(String hostName) {
        if (http != null) throw new IllegalStateException("Set the node host name before start()");
        this.nodeHostName = hostName;
    }

    /** Starts at the node host name's address on a free port and answers the base URL, ending with "/". */
    public synchronized String start() throws IOException {
        if (http != null) return baseUrl;
        if (nodeHostName == null) nodeHostName = InetAddress.getLocalHost().getHostName();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(nodeHostName), 0), 0);
        port = http.getAddress().getPort();
        baseUrl = "http://" + nodeHostName + ":" + port + "/";
        signalsPort = signals.open();
        loadSample();
        http.createContext("/", this::serve);
        // Long-polling _changes requests hold a thread each, so the pool grows as needed.
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "localserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.start();
        return baseUrl;
    }

    public synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        executor.shutdownNow();
        signals.close();
        http = null;
    }

    public String getBaseUrl() {
        return requireStarted();
    }

    /** The value for DirectoryService.setCustomDsUrl: ends with "/", as DirectoryService's getters expect. */
    public String getDirectoryServiceUrl() {
        return requireStarted() + "ds/api/v1/";
    }

    /** The node's URL as the directory service gives it (NodeInfo "instanceurl"), without a trailing slash. */
    public String getNodeUrl() {
        requireStarted();
        return "http://" + nodeHostName + ":" + port;
    }

    /** The node API's URL, ending with "/" (PrireRoEvent.getNodeApiUrl: the node URL + "/api/v1/"). */
    public String getNodeApiUrl() {
        return getNodeUrl() + "/api/v1/";
    }

    /** The URL of the sample event's database on the node. */
    public String getEventDatabaseUrl() {
        return getNodeUrl() + "/" + sample.databaseName();
    }

    public String getEventId() {
        return sample.eventId();
    }

    /**
     * The mails the services were asked to send, oldest first: each a map with "kind"
     * (account_created, activation_pin, password_reset, invitations, app_lock_reset), "to" and
     * the kind's fields ("pin", "token", "codes", ...).
     */
    public List<Map<String, Object>> getMailRequests() {
        return directory == null ? new ArrayList<>() : directory.mails();
    }

    /** The analytics requests the app sent, oldest first ("kind": track, engage, ...; "body" as sent). */
    public List<Map<String, Object>> getAnalyticsRequests() {
        return directory == null ? new ArrayList<>() : new ArrayList<>(directory.analytics);
    }

    /** The activations the node made, oldest first ("code", "pid", "activation_uuid", "auth_key", "device_id"). */
    public List<Map<String, Object>> getActivations() {
        return node == null ? new ArrayList<>() : node.activations();
    }

    private String requireStarted() {
        if (baseUrl == null) throw new IllegalStateException("The local server is not started");
        return baseUrl;
    }

    /** Where the event's signals socket is: what the node API redirects the app's socket to. */
    String getSignalsUrl(String eventId) {
        return "http://127.0.0.1:" + signalsPort + "/eid/" + eventId + "/signals";
    }

    Signals signals() {
        return signals;
    }

    EventNode node() {
        return node;
    }

    Sample sample() {
        return sample;
    }

    private void loadSample() {
        CouchNode.Database db = couch.createDatabase(sample.databaseName());
        if (sample.incomingDatabaseName() != null) couch.createDatabase(sample.incomingDatabaseName());
        for (Map<String, Object> doc : sample.documents(placeholders())) {
            db.put(Http.str(doc.get("_id")), doc);
        }
        node = new EventNode(this, couch);
        directory = new Directory(this);
    }

    /** "${ds}" and "${node}" in the data file stand for this server's directory service and node URLs. */
    Map<String, String> placeholders() {
        Map<String, String> placeholders = new LinkedHashMap<>();
        placeholders.put("${ds}", getDirectoryServiceUrl());
        placeholders.put("${node}", getNodeUrl());
        return placeholders;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Http.Reply reply;
        try {
            Map<String, String> headers = new LinkedHashMap<>();
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k, v.isEmpty() ? "" : v.get(0)));
            Http.Request req = new Http.Request(exchange.getRequestMethod(), exchange.getRequestURI().getRawPath(),
                    exchange.getRequestURI().getRawQuery(), headers, readAll(exchange.getRequestBody()));
            reply = route(req);
        } catch (Http.Failure f) {
            reply = f.reply;
        } catch (RuntimeException e) {
            reply = Http.fail(500, "internal_error", String.valueOf(e)).reply;
        }
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        reply.headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
        exchange.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) out.write(reply.body);
        }
    }

    private Http.Reply route(Http.Request req) {
        List<String> p = req.path;
        if (p.size() >= 3 && "ds".equals(p.get(0)) && "api".equals(p.get(1)) && "v1".equals(p.get(2))) {
            return directory.handle(req, p.subList(3, p.size()));
        }
        if (p.size() >= 2 && "api".equals(p.get(0)) && "v1".equals(p.get(1))) {
            return node.handle(req, p.subList(2, p.size()));
        }
        return couch.handle(req);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Runs the server until the process ends: {@code java localserver.LocalServer}. */
    public static void main(String[] args) throws Exception {
        LocalServer server = new LocalServer();
        server.start();
        System.out.println("localserver: directory service " + server.getDirectoryServiceUrl());
        System.out.println("localserver: node " + server.getNodeUrl() + ", event database " + server.getEventDatabaseUrl());
        Thread.currentThread().join();
    }
}
