/*
 * Checks end to end that a clap count posted to the local server's reactions endpoint reaches a
 * ClappingView through WebSocketManager's connection. The test starts a LocalServer, registers an
 * event that points at the server's node, makes it the active event and waits for the socket to
 * connect. Only then does it build the view inside a Robolectric activity, count the children the
 * view adds, and start tracking before the POST is sent. tearDown undoes the application-wide
 * active event and then stops the server.
 */
package com.prirero.android.utils.websockets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.dto.EventInfo;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.ui.layouts.ClappingView;
import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import localserver.LocalServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** The active event's signals socket on its node brings other viewers' claps to the clap button. */
@RunWith(RobolectricTestRunner.class)
public class RealtimeSignalsTest {

    /**
     * JUnit creates a new instance for each test, so every test gets its own server, and start and
     * stop pair up per test.
     */
    private final LocalServer server = new LocalServer();

    @After
    public void tearDown() {
        // The active event lives on the application singleton, so it is cleared here or it would
        // carry over into later tests in the same process.
        PrireRoApplication.getInstance().setActiveEvent(null);
        server.stop();
    }

    @Test
    public void clapsOfOtherViewersArriveOverTheEventSocket() throws Exception {
        server.start();
        EventInfo info = new EventInfo();
        info.setEventId(server.getEventId());
        info.setPersonId("P-signals");
        // An empty JSON object yields a manifest with every field left at its default.
        info.setAppManifest(ObjectMapperFactory.getObjectMapper().readValue("{}", PrireRoEvent.EventManifest.class));
        PrireRoEvent event = new PrireRoEvent("CODE-SIGNALS", server.getNodeUrl(), info);
        MeDoc.getMeDocSync().addEvent(event);
        PrireRoApplication.getInstance().setActiveEvent(event);
        // Waits at most 10 seconds; waitFor returns quietly on timeout, so a socket that never
        // connects shows up only as a wrong count at the final assertion.
        waitFor(() -> WebSocketManager.getInstance().isConnected());
        // setup() takes the activity through its creation lifecycle, so the view is built with a
        // running activity as its context.
        ClappingView clapping = new ClappingView(Robolectric.buildActivity(PrireRoActivity.class).setup().get());
        // Each clap shown floats an image added to the view (and removed when its animation ends).
        AtomicInteger shown = new AtomicInteger();
        clapping.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                shown.incrementAndGet();
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        // This id must match the live-1 segment of the POST URL below.
        clapping.setLiveStreamId("live-1");
        clapping.startTrackClaps();
        // Lets the initial count (0) come in first.
        long fetched = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > fetched);

        // Another viewer claps three times.
        new OkHttpClient().newCall(new Request.Builder()
                .url(server.getNodeApiUrl() + "eid/" + server.getEventId() + "/log/live-stream/live-1/reactions")
                .post(RequestBody.create(MediaType.get("application/json"), "{\"claps\":3}")).build()).execute().close();

        // One signal carrying claps 3 should add three children, one floating image per clap.
        waitFor(() -> shown.get() == 3);
        clapping.stopTrackClaps();
        // Checked again because waitFor also returns when its 10-second deadline passes.
        assertEquals(3, shown.get());
    }

    /**
     * Polls every 20 ms for up to 10 seconds and idles the main looper between polls, so that
     * callbacks posted from the socket thread can run. For example, a condition that first holds
     * on the third call returns after two sleeps, about 40 ms. It never throws on timeout.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // idle() runs the tasks queued so far on Robolectric's main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
