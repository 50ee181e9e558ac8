/*
 * Robolectric tests that feed push payloads to PushMessageService as a RECEIVE intent and check
 * what each notification type does: show a notification, remove the event, send a local broadcast,
 * keep a pending app script, or navigate in the running activity. Before each test, event E1/P1 is
 * added to the me-document and saved, so pushes built by typed, which always carry eid E1 and pid
 * P1, resolve to it. Effects arrive asynchronously, so tests poll with waitFor, which also idles
 * the main looper. NotificationStrategy.from is also called directly to check the fallback for
 * unknown or unreadable payloads.
 */
package com.prirero.android.services.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.api.KeyValueDb;
import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.content.SampleEventFixture;
import com.prirero.android.dto.EventInfo;
import com.prirero.android.fragments.BlocksListNavFragment;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.pdf.PendingAppScriptDoc;
import com.prirero.android.prirero.android.metadata.DocsId;
import com.prirero.android.services.gcm.strategies.NotificationStrategy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** A push, as the push host delivers it to the app's push service, reaches the strategy of its kind. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageServiceTest {

    /**
     * Event installed fresh by installEvent before every test.
     */
    private PrireRoEvent event;

    @Before
    public void installEvent() throws Exception {
        EventInfo info = new EventInfo();
        info.setEventId("E1");
        info.setPersonId("P1");
        event = new PrireRoEvent("CODE1", "https://node.example", info);
        MeDoc meDoc = MeDoc.getMeDocSync();
        meDoc.addEvent(event);
        // blockingAwait makes sure the me-document is stored before any push looks the event up.
        meDoc.save().blockingAwait();
    }

    @Test
    public void displayMessageShowsItsNotification() throws Exception {
        // These members follow eid and pid inside the object typed builds; the title Hello is what
        // the posted notification must carry.
        push(typed("display_notification", "\"data\": {\"notification_group_id\": \"g1\","
                + " \"message\": {\"title\": \"Hello\", \"body\": \"Session starts\"},"
                + " \"notification_app_script\": {\"path\": \"open\"}}"));
        waitFor(() -> notifications().size() == 1);
        assertEquals("Hello", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void eventRemovalRemovesTheEventAndTellsWithANotificationWhenTheAppIsHidden() throws Exception {
        // No activity is running in this test, so removal takes the hidden-app path that posts a
        // notification.
        push(typed("event_removal", "\"data\": {\"message\": {\"title\": \"Removed\", \"body\": \"Bye\"}}"));
        waitFor(() -> notifications().size() == 1);
        // getEvent returns null once E1/P1 is gone from the me-document.
        assertNull(MeDoc.getMeDocSync().getEvent("E1", "P1"));
        assertEquals("Removed", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void inAppNotificationIsBroadcastUnderItsName() throws Exception {
        // Registered before the push so the broadcast cannot be missed; the category from
        // notificationCategory limits the receiver to agenda_changed.
        List<Intent> received = receive(new IntentFilter(BaseAppReloadReceiver.ACTION_NOTIFICATION),
                BaseAppReloadReceiver.notificationCategory("agenda_changed"));
        push(typed("in_app_notification",
                "\"data\": {\"notification_name\": \"agenda_changed\", \"notification_data\": {\"day\": 2}}"));
        waitFor(() -> received.size() == 1);
        // notification_data arrives as a serializable map; the JSON number 2 must come back equal
        // to Integer 2 for assertEquals to pass.
        assertEquals(2, ((java.util.Map<?, ?>) received.get(0)
                .getSerializableExtra(BaseAppReloadReceiver.EXTRA_NOTIFICATION_DATA)).get("day"));
    }

    @Test
    public void liveAppScriptForAnInactiveEventIsKeptAndAnnounced() throws Exception {
        // E1 is never made active here, so the script is stored for later rather than run, and a
        // notification announces it.
        push(typed("live_app_script", "\"data\": {\"app_script\": {\"path\": \"poll/open\"},"
                + " \"message\": {\"title\": \"Live poll\", \"body\": \"Vote now\"}}"));
        waitFor(() -> notifications().size() == 1);
        // The kept script sits in E1's key-value store under PENDING_APP_SCRIPT, its jsPath taken
        // from app_script.path in the push.
        PendingAppScriptDoc pending = new KeyValueDb("E1").get(DocsId.PENDING_APP_SCRIPT, PendingAppScriptDoc.class);
        assertEquals("poll/open", pending.getScriptInfo().getJsPath());
        assertEquals("Live poll", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void legacyPushRunsItsEventTargets() throws Exception {
        // A sample event is made active so the activity has content to show and navigate in.
        SampleEventFixture.activateSampleEvent();
        ActivityController<PrireRoActivity> app = Robolectric.buildActivity(PrireRoActivity.class).setup();
        // Waiting for the first fragment in the container makes the later check see a change
        // caused by the push, not the initial load.
        waitFor(() -> app.get().getSupportFragmentManager().findFragmentById(R.id.activity_container) != null);
        Bundle legacy = new Bundle();
        // A legacy push has no json_content; its events extra is a JSON array of app URLs, here
        // one opennav URL whose query is the JSON object with id nav_more.
        legacy.putString("events", "[\"prirero://opennav?{\\\"id\\\":\\\"nav_more\\\"}\"]");
        push(legacy);
        // Running the target replaces the container's fragment with the blocks-list navigation
        // fragment.
        waitFor(() -> app.get().getSupportFragmentManager().findFragmentById(R.id.activity_container) instanceof BlocksListNavFragment);
        // The app is hidden again for the pushes of the other tests.
        app.pause().stop().destroy();
    }

    @Test
    public void unknownOrUnreadableTypesOnlyLog() {
        // survey is no known type, so from falls back to the undefined strategy, checked by simple
        // class name.
        assertEquals("UndefinedNotificationStrategy",
                NotificationStrategy.from(typed("survey", "\"data\": {}")).getClass().getSimpleName());
        Bundle unreadable = new Bundle();
        // Malformed JSON must fall back the same way instead of throwing.
        unreadable.putString("json_content", "{not json");
        assertEquals("UndefinedNotificationStrategy",
                NotificationStrategy.from(unreadable).getClass().getSimpleName());
    }

    /**
     * Builds json_content as one JSON object with notification_type, eid E1 and pid P1, then rest;
     * e.g. typed("survey", "\"data\": {}") gives {"notification_type": "survey", "eid": "E1",
     * "pid": "P1", "data": {}}, so rest must be JSON members with no leading comma.
     */
    private static Bundle typed(String type, String rest) {
        Bundle bundle = new Bundle();
        bundle.putString("json_content",
                "{\"notification_type\": \"" + type + "\", \"eid\": \"E1\", \"pid\": \"P1\", " + rest + "}");
        return bundle;
    }

    private static void push(Bundle data) {
        // The bundle's entries become extras of the intent under the action that push messages are
        // delivered with.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(data);
        // A new service instance per push; startCommand(0, 1) delivers the intent with no flags
        // and start id 1.
        Robolectric.buildService(PushMessageService.class, intent).create().startCommand(0, 1);
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow lists every notification posted through the manager during the test, so
        // counts grow across pushes.
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * When category is given, only broadcasts with that category reach the receiver; the returned
     * list fills as the main looper is idled.
     */
    private static List<Intent> receive(IntentFilter filter, String category) {
        if (category != null) {
            filter.addCategory(category);
        }
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        return received;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The loop gives up after 10 seconds, failing with timed out.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // Idling runs work posted to the main looper, such as local broadcast delivery, which
            // Robolectric otherwise holds back.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
