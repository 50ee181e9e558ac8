package com.prirero.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.couchbase.lite.Document;
import com.couchbase.lite.Manager;
import com.couchbase.lite.Replication;
import com.couchbase.lite.android.AndroidContext;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replication of the local event database with a CouchDB node, described the way ReplicationData
 * serializes it ("source", "target", "filter", "query_params"), against a tiny local HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class CouchDbReplicationTest {
    private static final String DOC = "{\"_id\":\"a\",\"_rev\":\"1-x\",\"v\":1,\"_attachments\":{\"f.txt\":"
            + "{\"content_type\":\"text/plain\",\"digest\":\"md5-abc\",\"revpos\":1,";

    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer node;
    private String remoteUrl;

    @Before
    public void startNode() throws IOException {
        node = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        node.createContext("/", exchange -> {
            String uri = exchange.getRequestURI().toString();
            requests.add(exchange.getRequestMethod() + " " + uri + " "
                    + new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            String body;
            if (uri.startsWith("/node/_changes")) {
                body = uri.contains("since=1") ? "{\"results\":[],\"last_seq\":1}"
                        : "{\"results\":[{\"seq\":1,\"id\":\"a\",\"doc\":" + DOC
                        + "\"length\":2,\"stub\":true}}}}],\"last_seq\":1}";
            } else if (uri.startsWith("/node/a?")) {
                body = DOC + "\"data\":\"aGk=\"}},\"_revisions\":{\"start\":1,\"ids\":[\"x\"]}}";
            } else {
                body = "[]";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(uri.startsWith("/node/_bulk_docs") ? 201 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        node.start();
        remoteUrl = "http://127.0.0.1:" + node.getAddress().getPort() + "/node";
    }

    @After
    public void stopNode() {
        node.stop(0);
    }

    @Test
    public void pullStoresNodeDocsWithAttachmentsAndPushSendsLocalEditsWithTheirHistory() throws Exception {
        Manager manager = new Manager(new AndroidContext(RuntimeEnvironment.getApplication()), Manager.DEFAULT_OPTIONS);
        Map<String, Object> pullData = new HashMap<>();
        pullData.put("source", remoteUrl);
        pullData.put("target", "event_db");
        pullData.put("filter", "_view");
        pullData.put("query_params", Collections.singletonMap("view", "repl/owner"));
        runToEnd(manager.getReplicator(pullData));

        Document pulled = manager.getExistingDatabase("event_db").getExistingDocument("a");
        assertEquals(1, pulled.getProperties().get("v"));
        assertEquals("hi", new String(readAll(pulled.getCurrentRevision().getAttachment("f.txt").getContent()),
                StandardCharsets.UTF_8));
        // A second pull goes on from the checkpoint.
        runToEnd(manager.getReplicator(pullData));
        assertTrue(requests.get(requests.size() - 1).contains("since=1&filter=_view&view=repl%2Fowner"));

        Map<String, Object> edited = new HashMap<>(pulled.getProperties());
        edited.put("v", 2);
        pulled.putProperties(edited);
        Map<String, Object> pushData = new HashMap<>();
        pushData.put("source", "event_db");
        pushData.put("target", remoteUrl);
        runToEnd(manager.getReplicator(pushData));

        String push = requests.get(requests.size() - 1);
        assertTrue(push, push.startsWith("POST /node/_bulk_docs {\"new_edits\":false"));
        assertTrue(push, push.contains("\"_revisions\":{\"start\":2,\"ids\":["));
        assertTrue(push, push.contains("\"x\"]}"));
        assertTrue(push, push.contains("\"data\":\"aGk=\""));
    }

    private static void runToEnd(Replication replication) throws InterruptedException {
        replication.start();
        for (int i = 0; i < 100 && replication.isRunning(); i++) {
            Thread.sleep(50);
        }
        assertFalse(replication.isRunning());
        assertNull(replication.getLastError());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = stream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
