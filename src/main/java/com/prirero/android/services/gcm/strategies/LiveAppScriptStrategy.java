/*
 * Handles a push that carries an app script. If the targeted event is the active one and the app
 * is visible, the script runs at once; otherwise it is parked in the event's settings store and
 * run later. The deferred path looks up the event, writes the script into the pending document and
 * shows a notification. It then waits for the event to become active and the app visible, and at
 * that point runPendingAppScript runs the stored script and the notification is cancelled. Saving
 * happens before the callback is registered, so the document is in place by the time it is read
 * back.
 */
package com.prirero.android.services.gcm.strategies;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.FragmentManager;

import com.prirero.android.api.KeyValueDb;
import com.prirero.android.api.exceptions.DatabaseAccessException;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.EventHelper;
import com.prirero.android.helpers.NotificationHelper;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.pdf.PendingAppScriptDoc;
import com.prirero.android.services.gcm.content.LiveAppScriptContent;
import com.prirero.android.services.gcm.content.LiveAppScriptContent.LiveAppScriptsData;
import com.prirero.android.services.gcm.content.MessageInfo;
import com.prirero.android.services.gcm.content.NotificationContent;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;

import static com.prirero.android.prirero.android.metadata.DocsId.PENDING_APP_SCRIPT;

public class LiveAppScriptStrategy extends TypedNotificationStrategy<LiveAppScriptsData> {

    private NotificationHelper notificationHelper;

    protected LiveAppScriptStrategy(LiveAppScriptContent content) {
        super(content);
        notificationHelper = NotificationHelper.getInstance();
    }

    /**
     * Reads the pending document from the event's own settings store in a background task. When
     * the document holds a script, the method runs it, then clears the field and writes the
     * document back, so a repeated call finds null and runs nothing.
     */
    public static void runPendingAppScript(final PrireRoEvent targetEvent) {
        new SimpleTask() {

            @Override
            protected void doInBackground() throws Exception {
                KeyValueDb eventSettingsDb = targetEvent.getEventSettingsDb();
                PendingAppScriptDoc doc = eventSettingsDb.get(PENDING_APP_SCRIPT, PendingAppScriptDoc.class);
                AppScriptInfo scriptInfo = doc.getScriptInfo();
                if (scriptInfo != null) {
                    NotificationHelper.getInstance().runAppScript(scriptInfo);
                    doc.setScriptInfo(null);
                    eventSettingsDb.put(PENDING_APP_SCRIPT, doc);
                }
            }
        }.executeSerial();
    }

    @WorkerThread
    private void savePendingAppScriptInfo(PrireRoEvent targetEvent, AppScriptInfo appScriptInfo) throws IOException,
            DatabaseAccessException, KeyValueDb.KeyValueDbException {
        KeyValueDb eventSettingsDb;
        // The active event already has an open settings store; for any other event, a store is
        // opened by event id.
        if (targetEvent.equals(mApp.getActiveEvent())) {
            eventSettingsDb = targetEvent.getEventSettingsDb();
        } else {
            eventSettingsDb = new KeyValueDb(targetEvent.getEventId());
        }
        PendingAppScriptDoc doc = eventSettingsDb.get(PENDING_APP_SCRIPT, PendingAppScriptDoc.class);
        // On the first save for this event, the new document is stored once while empty, then
        // stored again after it is filled below.
        if (doc == null) {
            doc = new PendingAppScriptDoc();
            eventSettingsDb.put(doc.getId(), doc);
        }
        doc.setScriptInfo(appScriptInfo);
        eventSettingsDb.put(doc.getId(), doc);
    }

    @Override
    public void handlePushNotification() {

        NotificationContent<LiveAppScriptsData> content = getNotificationContent();

        LiveAppScriptsData data = content.getData();
        if (data == null) {
            PrireRoLog.w(TAG, "Got app scripts push without the data: " + content);

            return;
        }

        final String targetEid = content.getEventId();
        final String targetPid = content.getPersonId();
        final MessageInfo message = data.getNonActiveEventMessage();
        final AppScriptInfo appScriptInfo = data.getAppScriptInfo();

        // All four parts are required, and missing any one logs and drops the push. The deferred
        // path needs the ids to find the event and the message to build the notification.
        if (targetEid == null || targetPid == null || appScriptInfo == null || message == null) {
            PrireRoLog.w(TAG, "Malformed push app scripts data: " + content);
            return;
        }

        // Both conditions must hold for the immediate path; an active event with the app in the
        // background still takes the deferred path.
        if (EventHelper.isEventActive(targetEid, targetPid) && mApp.isVisible()) {

            notificationHelper.runAppScript(appScriptInfo);

        } else {
            new SimpleTask() {

                @Override
                protected void doInBackground() throws Exception {
                    final PrireRoEvent targetEvent = MeDoc.getMeDocSync().getEvent(targetEid, targetPid);

                    if (targetEvent == null) {
                        // When the ids match no stored event, this aborts the task before anything
                        // is saved or shown.
                        throw new RuntimeException(
                                "No event found for given eid/pid: " + targetEid + "/" + targetPid);
                    }

                    savePendingAppScriptInfo(targetEvent, appScriptInfo);

                    notificationHelper.displayLiveNotification(message.getTitle(), message.getBody(),
                            content
                    );

                    EventHelper.onActiveEvent(targetEvent, new EventHelper.OnEventActiveCallBack() {

                        @Override
                        public void onEventActive(final PrireRoEvent event) {

                            AppHelper.INSTANCE.onActivityVisible(new AppHelper.OnAppVisibleCallBack() {

                                @Override
                                public void onAppVisible(@NonNull FragmentManager fm) {

                                    runPendingAppScript(event);
                                    notificationHelper.cancelNotification(content);

                                }
                            });

                        }
                    });

                }
            }.executeSerial();

        }
    }

}
