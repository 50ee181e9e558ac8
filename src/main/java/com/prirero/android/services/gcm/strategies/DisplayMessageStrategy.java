/*
 * Processes a display-notification push off the main thread. The content is validated, logged, and
 * offered to an optional handle-message script, and it is shown as a system notification only when
 * the script does not claim it. validate and handleMessage block on database and script work, so
 * handlePushNotification runs the chain on the computation scheduler. Any exception from validate
 * ends the chain in the error logger, and nothing is displayed.
 */
package com.prirero.android.services.gcm.strategies;

import androidx.annotation.WorkerThread;

import com.prirero.android.api.KeyValueDb;
import com.prirero.android.appscripts.core.AppScriptExecutor;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.EventHelper;
import com.prirero.android.helpers.NotificationHelper;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.MeDoc;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.services.gcm.content.DisplayMessageContent;
import com.prirero.android.services.gcm.content.NotificationContent;
import com.prirero.android.tasks.LocalDbTask;
import com.prirero.android.utils.PrireRoLog;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

public class DisplayMessageStrategy extends TypedNotificationStrategy<DisplayMessageContent.MessageData> {

    protected DisplayMessageStrategy(DisplayMessageContent data) {
        super(data);
    }


    /**
     * True when either the notification script or the message is null; both are needed to build a
     * notification.
     */
    private boolean isMessageDataMissing(final DisplayMessageContent.MessageData data) {
        return data.getNotificationJsInfo() == null || data.getMessage() == null;
    }

    private void logIncomingMessage(final NotificationContent<DisplayMessageContent.MessageData> content) {
        final String message = "Recieved message for: "
                + content.getEventId()
                + " / "
                + content.getPersonId()
                + ", id: "
                + content.getData().getNotificationId();

        PrireRoLog.i(TAG, message);
        ReportingUtils.leaveBreadcrumb(message);
    }


    /**
     * Requires data, eid, pid, and either a handle script or the full message data. For example, a
     * push with a message but no notification script and no handle script is rejected. It also
     * throws when MeDoc holds no event for the eid/pid pair.
     */
    @WorkerThread
    private void validate(final NotificationContent<DisplayMessageContent.MessageData> content) throws KeyValueDb.KeyValueDbException, LocalDbTask.LocalDbException {
        final DisplayMessageContent.MessageData data = content.getData();
        if (data == null) {
            throw new IllegalArgumentException("Got app scripts push without the data: " + content);
        }

        final String eventId = content.getEventId();
        final String personId = content.getPersonId();

        final boolean messageDataMissing = isMessageDataMissing(data);
        final boolean handleMessageMissing = data.getHandleMessageJsInfo() == null;

        if (eventId == null || personId == null || (messageDataMissing && handleMessageMissing)) {
            throw new IllegalArgumentException("Malformed push app scripts data: " + content);
        }

        if (MeDoc.getMeDocSync().getEvent(eventId, personId) == null) {
            throw new RuntimeException("No event found for given eid/pid: " + eventId + "/" + personId);
        }
    }

    public void displayMessage(final NotificationContent<DisplayMessageContent.MessageData> content) {
        final DisplayMessageContent.MessageData data = content.getData();

        NotificationHelper.getInstance().displayNotification(data.getNotificationId(), data.getMessage(), data.getNotificationJsInfo(), content);
    }

    /**
     * Returns true when the push is fully handled and must not be displayed. With a handle script
     * and an active event, the script receives the message, and a truthy result ends handling. For
     * example, if the script returns false while both the message and the notification script are
     * present, the result is false and the notification is shown.
     */
    @WorkerThread
    public boolean handleMessage(final NotificationContent<DisplayMessageContent.MessageData> content) {
        final DisplayMessageContent.MessageData data = content.getData();

        final AppScriptInfo scriptInfo = data.getHandleMessageJsInfo();
        if (scriptInfo != null && EventHelper.isEventActive(content.getEventId(), content.getPersonId())) {
            try {
                final Object result = AppScriptExecutor.getInstance().runScriptSynchronously(scriptInfo, "message", data.getMessage());

                // Even when the script declines, a push without display data counts as handled,
                // because there is nothing to show.
                return CouchTyper.toBoolean(result, false) || isMessageDataMissing(data);
            } catch (Throwable th) {
                PrireRoLog.w(TAG, "Unable to handle-message js: " + scriptInfo.getJsPath(), th);
                // A failing script falls back to displaying when the display data is complete;
                // otherwise the push is dropped.
                if (isMessageDataMissing(data)) {
                    return true;
                }
            }
        }

        return isMessageDataMissing(data);
    }

    @Override
    public void handlePushNotification() {
        // Validation runs before logging, so the log line never reads from a push whose data is
        // null. A true result from handleMessage empties the chain, so displayMessage runs only
        // for pushes the script did not claim.
        Single.just(getNotificationContent())
                .subscribeOn(Schedulers.computation())
                .doOnSuccess(this::validate)
                .doOnSuccess(this::logIncomingMessage)
                .filter(content -> !handleMessage(content))
                .subscribe(this::displayMessage, e -> PrireRoLog.e(TAG, "Unable to display notification", e));
    }
}
