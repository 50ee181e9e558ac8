package com.prirero.android.activation;


import com.prirero.android.utils.analytics.AnalyticManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The analytics services start when an event opens (here the sample event, from the landing page
 * of a public app), so the screens' events reach the app service without any script.
 */
@RunWith(RobolectricTestRunner.class)
public class EventAnalyticsTest extends LandingPageTestBase {

    @Test
    public void theLandingPagesLoginEventReachesTheServerOnceTheEventOpens() throws Exception {
        // No analytics service runs before the event opens: the landing page's event waits.
        AnalyticManager.getInstance().stopServices();
        openTheSampleEvent();
        // Stopping flushes the client's queue.
        AnalyticManager.getInstance().stopServices();
        waitFor(() -> server.getAnalyticsRequests().stream().anyMatch(r -> decoded(r.get("body")).contains("\"login_evt\"")), 10000);
    }

    /** The analytics client posts data=(Base64 of the JSON batch). */
    private static String decoded(Object body) {
        try {
            String text = (String) body;
            return text.startsWith("data=") ? new String(Base64.getDecoder().decode(URLDecoder.decode(text.substring(5), "UTF-8")),
                    StandardCharsets.UTF_8) : text;
        } catch (java.io.UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
