/*
 * Robolectric tests of AnalyticManager with a recording AnalyticService. An event added after
 * startServices reaches the service at once, with its name and OpenUrlEventProperty. An event
 * added before start is held back and delivered when startServices runs.
 */
package com.prirero.android.utils.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.prirero.android.utils.analytics.events.Event;
import com.prirero.android.utils.analytics.events.OpenUrlEvent;
import com.prirero.android.utils.analytics.properties.OpenUrlEventProperty;
import com.prirero.android.utils.analytics.services.AnalyticService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticManagerTest {

    /** A back-end that keeps what it was given. */
    private static class RecordingService implements AnalyticService {
        /**
         * Events in the order track received them.
         */
        final List<Event> tracked = new ArrayList<>();
        /**
         * Starts false; startService and enableService set it, stopService and disableService
         * clear it.
         */
        boolean enabled;

        @Override public void disableService() { enabled = false; }
        @Override public void enableService() { enabled = true; }
        @Override public boolean isEnabled() { return enabled; }
        @Override public boolean startService(Context context) { enabled = true; return true; }
        @Override public boolean stopService() { enabled = false; return true; }
        @Override public boolean track(Event event) { tracked.add(event); return true; }
    }

    @Test
    public void addedEventReachesStartedServiceWithItsProperty() {
        AnalyticManager manager = new AnalyticManager();
        RecordingService service = new RecordingService();
        manager.addService(service);
        manager.startServices(RuntimeEnvironment.getApplication());

        // Delivery is synchronous here: the assertions follow with no waiting.
        manager.add(new OpenUrlEvent("https://example.org/a"));

        assertEquals(1, service.tracked.size());
        Event event = service.tracked.get(0);
        assertEquals("open_url_event", event.getEventName());
        // The property is read as OpenUrlEventProperty; the environment mobileapp is not passed by
        // the test but filled in by the event.
        OpenUrlEventProperty property = event.getProperty();
        assertEquals("https://example.org/a", property.getUrl());
        assertEquals("mobileapp", property.getEnvironment());
    }

    @Test
    public void eventsAddedBeforeStartAreSentOnStart() {
        AnalyticManager manager = new AnalyticManager();
        RecordingService service = new RecordingService();
        manager.addService(service);

        manager.add(new OpenUrlEvent("https://example.org/early"));
        // Before start the event waits in the manager, and the service has seen nothing.
        assertFalse(manager.isAllServicesStarted());
        assertTrue(service.tracked.isEmpty());

        manager.startServices(RuntimeEnvironment.getApplication());

        assertTrue(manager.isAllServicesStarted());
        // Starting sends the held event exactly once.
        assertEquals(1, service.tracked.size());
    }
}
