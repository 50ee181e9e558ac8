package com.prirero.android.tasks;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoServer;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.PrireRoLog;

import java.util.Collections;

/**
 * Removes an installed event from the device: its device database, its entry in the me document
 * and, when no other person of the event stays installed, its key-value settings. The result is
 * true only when all of this succeeded; a failure is logged and gives false, so callers can still
 * give feedback.
 *
 * After the removal the UI is told, by a local broadcast, to leave the event: reset (back to the
 * start screen) or clear (empty, because the caller shows its own next screen).
 */
public final class RemoveEventTask {

    private static final String TAG = "RemoveEventTask";

    /** Broadcast after a removal whose UI should go back to the start screen. */
    public static final String ACTION_RESET_UI = "PrireRo#ResetUi";

    /** Broadcast after a removal whose UI should only be emptied. */
    public static final String ACTION_CLEAR_UI = "PrireRo#ClearUi";

    /** Extras of both broadcasts: the removed event and the task's result. */
    public static final String EXTRA_EVENT_ID = "eid";
    public static final String EXTRA_PERSON_ID = "pid";
    public static final String EXTRA_SUCCESS = "success";

    private RemoveEventTask() {
    }

    /**
     * Runs on the calling thread.
     */
    static boolean removeEvent(PrireRoEvent event) {
        boolean removed = true;
        String databaseName = PrireRoApi.getEventLocalDatabaseName(event);
        try {
            PrireRoServer localServer = new PrireRoServer(PrireRoApi.LOCAL_SCHEME, PrireRoApi.LOCAL_HOST,
                    PrireRoApi.LOCAL_PORT, Collections.<String, String>emptyMap());
            localServer.closeDatabase(databaseName);
            removed = localServer.deleteDatabase(databaseName);
        } catch (Exception e) {
            PrireRoLog.e(TAG, "Unable to delete the database " + databaseName, e);
            removed = false;
        }

        try {
            MeDoc meDoc = MeDoc.getMeDocSync();
            meDoc.removeEvent(event);
            if (meDoc.getEventsByEventId(event.getEventId()).isEmpty()) {
                event.getEventSettingsDb().deleteAll();
            }
            meDoc.save().blockingAwait();
        } catch (Exception e) {
            PrireRoLog.e(TAG, "Unable to remove " + event + " from the me document", e);
            removed = false;
        }
        return removed;
    }

    static void broadcast(String action, PrireRoEvent event, Boolean success) {
        Intent intent = new Intent(action)
                .putExtra(EXTRA_EVENT_ID, event == null ? null : event.getEventId())
                .putExtra(EXTRA_PERSON_ID, event == null ? null : event.getPersonId())
                .putExtra(EXTRA_SUCCESS, Boolean.TRUE.equals(success));
        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).sendBroadcast(intent);
    }

    /**
     * Removes the event, then asks the UI to go back to the start screen.
     */
    public static class RemoveEventAndResetUiTask extends AsyncTask<PrireRoEvent, Void, Boolean> {

        private PrireRoEvent event;

        public RemoveEventAndResetUiTask() {
        }

        @Override
        protected Boolean doInBackground(PrireRoEvent... events) {
            event = events[0];
            return removeEvent(event);
        }

        @Override
        protected void onSuccess(Boolean success) {
            broadcast(ACTION_RESET_UI, event, success);
        }
    }

    /**
     * Removes the event, then asks the UI to empty itself.
     */
    public static class RemoveEventAndClearUiTask extends AsyncTask<PrireRoEvent, Void, Boolean> {

        private PrireRoEvent event;

        public RemoveEventAndClearUiTask() {
        }

        @Override
        protected Boolean doInBackground(PrireRoEvent... events) {
            event = events[0];
            return removeEvent(event);
        }

        @Override
        protected void onSuccess(Boolean success) {
            broadcast(ACTION_CLEAR_UI, event, success);
        }
    }
}
