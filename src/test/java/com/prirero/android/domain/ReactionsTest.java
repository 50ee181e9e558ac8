/*
 * Sends claps from a ClappingView to the local server and reads the stored total back over HTTP.
 * The test registers an event that points at the server's node, makes it active, attaches the view
 * to the activity's container and clicks three times. It then stops tracking and polls the node
 * until the total reported for the stream is 3. A fresh server is started before each test and
 * stopped after it.
 */
package com.prirero.android.domain;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.dto.EventInfo;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.ui.layouts.ClappingView;
import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.Callable;

import localserver.LocalServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The claps of a live stream go to the reactions service of the active event's node. */
@RunWith(RobolectricTestRunner.class)
public class ReactionsTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void clapsOfALiveStreamAreAddedToItsTotalOnTheNode() throws Exception {
        EventInfo info = new EventInfo();
        info.setEventId(server.getEventId());
        info.setPersonId("P-claps");
        // The node URL is the local server's, so any request built from this event lands there.
        PrireRoEvent event = new PrireRoEvent("CODE-CLAPS", server.getNodeUrl(), info);
        MeDoc.getMeDocSync().addEvent(event);
        PrireRoApplication.getInstance().setActiveEvent(event);
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        ClappingView clapping = new ClappingView(activity);
        clapping.setLiveStreamId("talk-1");
        ((FrameLayout) activity.findViewById(R.id.activity_container)).addView(clapping);
        clapping.startTrackClaps();

        for (int i = 0; i < 3; i++) {
            // Each click on the view's first child counts one clap, giving the expected total of
            // 3.
            clapping.getChildAt(0).performClick();
        }
        // Leaving the stream sends the claps not sent yet.
        clapping.stopTrackClaps();

        // The total is polled rather than read once, because the claps may reach the server after
        // stopTrackClaps returns.
        waitFor(() -> totalClaps(event, "talk-1") == 3);
        MeDoc.getMeDocSync().removeEvent(event);
    }

    private static int totalClaps(PrireRoEvent event, String liveStreamId) throws Exception {
        // For an event id E and stream talk-1 the request goes to
        // eid/E/log/live-stream/talk-1/reactions under the node API URL.
        String url = event.getNodeApiUrl() + "eid/" + event.getEventId() + "/log/live-stream/" + liveStreamId + "/reactions";
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            // The value is read through Number because a map read by the mapper may hold an
            // Integer or a Long for "claps".
            return ((Number) ObjectMapperFactory.getObjectMapper().readValue(response.body().string(), Map.class).get("claps")).intValue();
        }
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 15 seconds and idles the main looper between checks, so that
        // work posted to the main thread can run. Once the deadline passes, the assertion fails
        // with "timed out".
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
