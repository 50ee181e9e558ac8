/*
 * Removes a locally stored event at a push's request, then gives the user feedback. The event is
 * looked up in MeDoc on a background task, and a missing event throws and is only logged. A found
 * event goes to RemoveEventAndResetUiTask. After that task reports its result, the post-removal
 * message, if any, is shown as a dialog or a system notification.
 */
package com.prirero.android.services.gcm.strategies;

import com.prirero.android.api.KeyValueDb;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.dialogs.SimpleDialog;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.NotificationHelper;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.services.gcm.content.EventRemovalContent;
import com.prirero.android.services.gcm.content.MessageInfo;
import com.prirero.android.services.gcm.content.NotificationContent;
import com.prirero.android.tasks.LocalDbTask;
import com.prirero.android.tasks.RemoveEventTask;
import com.prirero.android.utils.PrireRoLog;

public class EventRemovalStrategy extends TypedNotificationStrategy<EventRemovalContent.EventRemovalData> {
    /**
     * Constructor that any subclass must call.
     */
    protected EventRemovalStrategy(EventRemovalContent data) {
        super(data);
    }

    @Override
    public void handlePushNotification() {
        final NotificationContent<EventRemovalContent.EventRemovalData> notificationContent = getNotificationContent();
        final String eventId = notificationContent.getEventId();
        final String personId = notificationContent.getPersonId();
        // Read eagerly on the calling thread; a push without a data object throws
        // NullPointerException here, before any lookup starts.
        final MessageInfo postRemovalMessage = notificationContent.getData().getPostRemovalMessage();

        final String message = "Requested event to remove: " + eventId + " / " + personId;
        PrireRoLog.i(TAG, message);
        ReportingUtils.leaveBreadcrumb(message);

        new AsyncTask<Void, Void, PrireRoEvent>() {

            @Override
            protected void onError(Throwable throwable) {
                PrireRoLog.e(TAG, "Unable to get event for removal", throwable);
            }

            @Override
            protected PrireRoEvent doInBackground(Void... params) throws KeyValueDb.KeyValueDbException, LocalDbTask.LocalDbException {
                final PrireRoEvent event = MeDoc.getMeDocSync().getEvent(eventId, personId);
                if (event == null) {
                    throw new RuntimeException("No event found for given eid/pid: " + eventId + "/" + personId);
                }

                return event;
            }

            @Override
            protected void onSuccess(final PrireRoEvent eventToRemove) {
                new RemoveEventTask.RemoveEventAndResetUiTask() {
                    @Override
                    protected void onSuccess(Boolean success) {
                        // The base task's success handling runs first, before any feedback is
                        // shown.
                        super.onSuccess(success);

                        // Display removal message
                        if (postRemovalMessage != null) {
                            final String title = postRemovalMessage.getTitle();
                            final String description = postRemovalMessage.getBody();

                            // A dialog is used only when removal succeeded and the app is visible.
                            // Otherwise, for example after a failed removal while the app is
                            // visible, the same title and body go out as a high-priority
                            // notification.
                            if (success && AppHelper.INSTANCE.isVisible()) {
                                new SimpleDialog().showSelf(title, description);
                            } else {
                                NotificationHelper.getInstance().displayNotification(NotificationHelper.Priority.HIGH, title, description);
                            }
                        } else {
                            PrireRoLog.e(TAG,
                                    eventToRemove.getEventId() + " event was removed, but message data is missing -> no UI feedback");
                        }
                    }
                }.safelyExecute(eventToRemove);
            }
        }.execute();
    }
}
