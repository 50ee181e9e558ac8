/*
 * Robolectric test that points the directory-service URL at an in-process HTTP server on a free
 * loopback port, tracks an event through a script's AsEvent and stops the analytic services to
 * flush them. It then polls until a request to /analytics/mixpanel/track has arrived carrying the
 * event name and its property. tearDown clears the custom URL and stops the server.
 */
package com.prirero.android.utils.analytics.services;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prirero.android.api.DirectoryService;
import com.prirero.android.appscripts.core.context.AsEvent;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A script's tracked event starts the app's Mixpanel back-end, which sends it to the app service
 * the app is pointed at.
 */
@RunWith(RobolectricTestRunner.class)
public class MixpanelAnalyticServiceTest {

    /**
     * Local HTTP server that receives the tracking requests; created in the test, stopped in
     * tearDown.
     */
    private HttpServer appService;

    @After
    public void tearDown() {
        // Clears the custom URL the test set, so later tests do not send to the stopped server.
        DirectoryService.setCustomDsUrl(null);
        appService.stop(0);
    }

    @Test
    public void scriptEventIsSentToTheAppServiceNotToMixpanel() throws Exception {
        // CopyOnWriteArrayList because the server's handler thread adds entries while the test
        // thread reads them.
        List<String> tracked = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, read back through getAddress for the URL.
        appService = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        appService.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The client posts data=<Base64 of the JSON batch>.
            String data = body.startsWith("data=") ? new String(Base64.getDecoder().decode(
                    URLDecoder.decode(body.substring(5), "UTF-8")), StandardCharsets.UTF_8) : body;
            // substring(5) drops the data= prefix before URL- and Base64-decoding; other bodies
            // are kept as sent. Each record is the path, a space and the decoded body.
            tracked.add(exchange.getRequestURI().getPath() + " " + data);
            // Length 1 matches the single byte written below.
            exchange.sendResponseHeaders(200, 1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write('1');
            }
        });
        appService.start();
        DirectoryService.setCustomDsUrl("http://127.0.0.1:" + appService.getAddress().getPort() + "/");

        // track returns true when the event was accepted for sending.
        assertTrue(new AsEvent().track("badge_scanned", Collections.singletonMap("booth", "B12")));
        // Stopping flushes the client's queue.
        AnalyticManager.getInstance().stopServices();

        long end = System.currentTimeMillis() + 10000;
        // Polls up to 10 s for a track request naming badge_scanned; on timeout the message lists
        // every request seen.
        while (tracked.stream().noneMatch(r -> r.startsWith("/analytics/mixpanel/track ") && r.contains("badge_scanned"))) {
            assertTrue("nothing tracked: " + tracked, System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The property map arrives as JSON, so booth B12 appears as "booth":"B12".
        assertTrue(tracked.stream().anyMatch(r -> r.contains("\"booth\":\"B12\"")));
    }
}
