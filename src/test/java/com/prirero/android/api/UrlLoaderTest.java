package com.prirero.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.prirero.android.patched.RemoteBufferedInputStream;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class UrlLoaderTest {

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/missing", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.createContext("/theme.json", exchange -> {
            byte[] body = "{\"a\":1}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("ETag", "\"v2\"");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void aNon2xxAnswerBecomesHttpExceptionWithItsStatus() throws Exception {
        try {
            new UrlLoader(base + "/missing", null).getInputStream();
            fail("expected HttpException");
        } catch (UrlLoader.HttpException e) {
            assertEquals(404, e.getStatusCode());
        }
    }

    @Test
    public void a2xxAnswerGivesItsBodyWithItsETag() throws Exception {
        try (RemoteBufferedInputStream in = new UrlLoader(base + "/theme.json", null).getInputStream()) {
            assertEquals("\"v2\"", in.getETag());
            assertEquals("{\"a\":1}", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
