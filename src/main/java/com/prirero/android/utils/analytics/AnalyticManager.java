package com.prirero.android.utils.analytics;

import android.content.Context;

import androidx.annotation.VisibleForTesting;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.analytics.events.Event;
import com.prirero.android.utils.analytics.properties.EventProperty;
import com.prirero.android.utils.analytics.services.AnalyticService;
import com.prirero.android.utils.analytics.services.MixpanelAnalyticService;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Runs the analytics back-ends (AnalyticService; the app's instance has the Mixpanel one) and hands every added event to each of them.
 * Events added while no service is started wait in a bounded queue (the oldest are dropped first)
 * and go out when the services start. Before an event goes out, the shared values its property
 * left empty are filled: event id and participant id from the active event, brand from the app.
 */
public class AnalyticManager {

    private static final String TAG = "AnalyticManager";

    @VisibleForTesting
    static final int MAX_PENDING_EVENTS = 100;

    private static AnalyticManager instance;

    private final List<AnalyticService> services = new ArrayList<>();
    private final List<AnalyticService> startedServices = new ArrayList<>();
    private final Deque<Event> pendingEvents = new ArrayDeque<>();

    @VisibleForTesting
    AnalyticManager() {
    }

    public static synchronized AnalyticManager getInstance() {
        if (instance == null) {
            instance = new AnalyticManager();
            instance.addService(new MixpanelAnalyticService());
        }
        return instance;
    }

    /**
     * Registers a back-end; it starts with the next startServices. Adding the same one twice has
     * no effect.
     */
    public synchronized void addService(AnalyticService service) {
        if (service != null && !services.contains(service)) {
            services.add(service);
        }
    }

    /**
     * True when every registered service has started (also when none is registered: there is
     * nothing to start).
     */
    public synchronized boolean isAllServicesStarted() {
        return startedServices.size() == services.size();
    }

    /**
     * Starts the services that are not started yet, then sends the queued events. A service that
     * fails to start is tried again on the next call.
     */
    public synchronized void startServices(Context context) {
        for (AnalyticService service : services) {
            if (startedServices.contains(service)) {
                continue;
            }
            try {
                if (service.startService(context)) {
                    startedServices.add(service);
                } else {
                    PrireRoLog.w(TAG, "Analytic service did not start: " + service.getClass().getSimpleName());
                }
            } catch (RuntimeException e) {
                PrireRoLog.e(TAG, "Analytic service failed to start: " + service.getClass().getSimpleName(), e);
            }
        }
        if (!startedServices.isEmpty()) {
            while (!pendingEvents.isEmpty()) {
                dispatch(pendingEvents.pollFirst());
            }
        }
    }

    /**
     * Stops every started service; events added afterwards are queued again.
     */
    public synchronized void stopServices() {
        for (AnalyticService service : startedServices) {
            try {
                service.stopService();
            } catch (RuntimeException e) {
                PrireRoLog.e(TAG, "Analytic service failed to stop: " + service.getClass().getSimpleName(), e);
            }
        }
        startedServices.clear();
    }

    /**
     * Sends the event to every started service, or queues it when none is started. Null is
     * ignored.
     */
    public synchronized void add(Event event) {
        if (event == null) {
            return;
        }
        fillSharedValues(event.getProperty());
        if (startedServices.isEmpty()) {
            if (pendingEvents.size() >= MAX_PENDING_EVENTS) {
                pendingEvents.pollFirst();
            }
            pendingEvents.addLast(event);
            return;
        }
        dispatch(event);
    }

    private void dispatch(Event event) {
        for (AnalyticService service : startedServices) {
            try {
                if (!service.track(event)) {
                    PrireRoLog.d(TAG, "Event not tracked by " + service.getClass().getSimpleName() + ": " + event);
                }
            } catch (RuntimeException e) {
                // One failing back-end must not keep the event from the others.
                PrireRoLog.e(TAG, "Analytic service failed to track " + event, e);
            }
        }
    }

    private void fillSharedValues(EventProperty property) {
        final PrireRoApplication app = PrireRoApplication.getInstance();
        if (property == null || app == null) {
            return;
        }
        if (property.getBrand() == null) {
            property.setBrand(app.getAppBranding());
        }
        final PrireRoEvent activeEvent = app.getActiveEvent();
        if (activeEvent != null) {
            if (property.getEventId() == null) {
                property.setEventId(activeEvent.getEventId());
            }
            if (property.getParticipantId() == null) {
                property.setParticipantId(activeEvent.getMixPanelPidEventually());
            }
        }
    }
}
