/*
 * Handles pushes in the older bundle format, which carries three string extras: "events",
 * "notification" and "payload". handlePushNotification first flushes personal replication. It then
 * renders each event string with Mustache and broadcasts it as a function target. Next it reads
 * the payload map to find the event, optionally flushes all replications, and for type "urls"
 * fetches notification bodies over the network, merging each into the bundle's notification JSON
 * and displaying it. NotificationFetcher does the per-id downloads on a background task.
 */
package com.prirero.android.services.gcm.strategies;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.NotificationHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.ReplStreamType;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.notification.NotificationParams;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LegacyNotificationStrategy extends NotificationStrategy {

    protected final ServiceManager serviceManager;
    protected final Bundle notificationBundle;
    private NotificationHelper notificationHelper;


    public LegacyNotificationStrategy(Bundle notificationBundle) {
        serviceManager = ServiceManager.getInstance();
        notificationHelper = NotificationHelper.getInstance();
        this.notificationBundle = notificationBundle;
    }

    @Override
    public void handlePushNotification() {

        final ServiceManager instance = ServiceManager.getInstance();
        if (!instance.isSleeping()) {
            instance.flushReplication(ReplStreamType.PERSONAL);
        }

        ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();

        String eventsJson = notificationBundle.getString("events");

        List<String> eventList = new ArrayList<>();

        // "events" may hold a JSON array of strings or a single value. When array parsing fails,
        // the raw string becomes the only entry, so a plain template string runs once as it is.
        if (eventsJson != null) {
            try {
                List<String> deserialized = mapper.readValue(eventsJson, List.class);
                eventList.addAll(deserialized);
            } catch (Exception e) {
                // Must have come back as a single object instead of an array.  Add it as a single entry in the list:
                if (eventsJson != null) {
                    eventList.add(eventsJson);
                }
            }

        }

        // Events run before the payload is read, so they are dispatched even when the payload
        // later fails to parse or names no known event.
        for (String event : eventList) {
            runEvent(event);
        }

        final String notificationString = notificationBundle.getString("notification");
        try {
            String payloadJSON = (String) notificationBundle.getString("payload");
            Map<String, Object> payloadHash = mapper.readValue(payloadJSON, Map.class);

            // Boolean.parseBoolean yields true only for "true" in any letter case; a missing key
            // gives false.
            final boolean flushrepl = Boolean.parseBoolean((String) payloadHash.get("flushrepl"));
            final String type = (String) payloadHash.get("type");
            final String eid = (String) payloadHash.get("eid");
            final String pid = (String) payloadHash.get("pid");

            final PrireRoEvent event = MeDoc.getMeDocSync().getEvent(eid, pid);
            // With no stored event for eid/pid, the method stops quietly, with no flush and no URL
            // fetch.
            if (event == null) {
                return;
            }

            if (flushrepl) {
                serviceManager.flushReplications();
            }
            if (type != null) {
                if (type.equalsIgnoreCase("urls")) {
                    String pnids = (String) payloadHash.get("pnid");
                    // The single "pnid" value is the fetcher's only parameter, so one notification
                    // URL is requested.
                    new NotificationFetcher(event) {
                        @Override
                        protected void onSuccess(List<Map<String, Object>> results) {
                            for (Map<String, Object> result : results) {
                                try {
                                    // Without a notification JSON in the bundle, every fetched
                                    // result is skipped and nothing is displayed.
                                    if (notificationString == null) {
                                        continue;
                                    }

                                    try {

                                        // Parsed again for each result, so every result starts
                                        // from the bundle's fields rather than from the previous
                                        // merge.
                                        Map notification =
                                                mapper.readValue(notificationString, Map.class);

                                        if (notification.get("title") == null) {
                                            notification.put("title",
                                                    TrHelper.getInstance().find("notifications.new_message.title"));
                                        }

                                        // Fetched fields override the bundle's, including the
                                        // title. For example, a bundle {"body":"b"} with a result
                                        // {"title":"T"} first gets the translated default title,
                                        // then ends with title "T" and body "b".
                                        notification.putAll(result);

                                        NotificationParams notificationParams = new NotificationParams(notification);
                                        Notification notif = notificationHelper.createNotification(notificationParams);
                                        notificationHelper.displayNotification(notif);

                                    } catch (Exception e) {
                                        PrireRoLog.e(TAG, "Unable to create notification", e);
                                    }
                                } catch (Exception e) {
                                    PrireRoLog.w(TAG, "Unable to execute urls from notification", e);
                                }
                            }
                        }
                    }.execute(pnids);
                }
            }
        } catch (Exception e) {
            // Any failure while parsing or reading the payload is logged with the raw payload
            // value; events already dispatched are not undone.
            PrireRoLog.w(TAG, "Unable to read payload data! ::: " +
                    notificationBundle.getSerializable("payload"), e);
        }
    }

    /**
     * Renders the event template with a new RenderValues and broadcasts the result inside the app
     * process, in the "target" extra of an EXECUTE_PRIRERO_FUNCTION intent. A rendering or
     * broadcast failure is logged and does not stop the other events.
     */
    protected void runEvent(String event) {
        RenderValues values = new RenderValues();
        try {
            Intent intent = new Intent("com.prirero.android.EXECUTE_PRIRERO_FUNCTION");
            String target = MustacheHelper.execute(event, values);
            intent.putExtra("target", target);
            LocalBroadcastManager.getInstance(NotificationStrategy.mApp).sendBroadcast(intent);
        } catch (Exception e) {
            PrireRoLog.e(TAG, "Unable to execute target!", e);
        }
    }

    public abstract static class NotificationFetcher extends AsyncTask<String, Void, List<Map<String, Object>>> {

        private final PrireRoEvent targetEvent;

        public NotificationFetcher(PrireRoEvent targetEvent) {
            this.targetEvent = targetEvent;
        }

        /**
         * Builds each id's notification URL for the target event and parses the response body as a
         * map. A failed id is logged and left out, so the returned list may be shorter than the
         * ids, or empty.
         */
        @Override
        protected List<Map<String, Object>> doInBackground(String... params) throws Exception {
            ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();

            List<Map<String, Object>> ret = new ArrayList<>();
            for (String pnid : params) {
                try {
                    String url = PrireRoApi.getNotificationUrl(targetEvent, pnid);
                    RemoteUrlLoader req = new RemoteUrlLoader(url, targetEvent, null, false);

                    ret.add(mapper.readValue(req.get().body().byteStream(), Map.class));
                } catch (Exception e) {
                    PrireRoLog.e(TAG, "Failed to get response for PN id: " + pnid, e);
                }
            }

            return ret;
        }

        @Override
        protected abstract void onSuccess(List<Map<String, Object>> results);
    }
}
