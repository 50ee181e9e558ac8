/*
 * Runs the sample event's app scripts end to end on Rhino under Robolectric. Before each test,
 * setUp activates a new event whose database holds only the sample's appscripts and settings
 * documents, registers the Rhino engine and reinitialises its executor. Each test then runs a
 * script by path through AppScriptExecutor and checks either its returned value or its effects:
 * views, notifications, dialogs, Bluetooth shadows or local broadcasts. Some tests start the local
 * node server and activate again against it, so that scripts reach a real HTTP and websocket
 * endpoint. Asynchronous results are awaited by polling in 20 ms steps while idling the main
 * looper, bounded by an iteration count.
 */
package com.prirero.android.appscripts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.DialogInterface;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.content.SampleEventFixture;
import com.prirero.android.activation.EventActivator;
import com.prirero.android.api.DirectoryService;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.appscripts.core.AppScriptExecutor;
import com.prirero.android.appscripts.core.context.AsLocalNotifications;
import com.prirero.android.appscripts.rhino.RhinoAsExecutor;
import com.prirero.android.appscripts.rhino.RhinoJsEngine;
import com.prirero.android.dto.EventInfo;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.ReplStreamType;
import com.prirero.android.notification.inapp.data.InAppNotificationView;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.websockets.WebSocketManager;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.mozilla.javascript.RhinoException;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

/** App scripts of the sample event run on Rhino through AppScriptExecutor, as the app's callers run them. */
@RunWith(RobolectricTestRunner.class)
// The device databases are read through the process's first Application: the test that activates
// the event from the local server (its pull goes through the current one) runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppScriptsEngineTest {

    /**
     * Runs before every test, so each test starts with a freshly generated event id and a
     * reinitialised executor rather than the state of the previous test.
     */
    @Before
    public void setUp() throws Exception {
        activate("E-scripts-" + java.util.UUID.randomUUID(), "https://node.example");
        SampleEventFixture.appLockCodeSetJustNow();
        RhinoJsEngine.register();
        RhinoAsExecutor.getInstance().reInitInstance();
    }

    /**
     * Creates an event with an empty manifest, adds it to the MeDoc and makes it the active event.
     * It then copies into the event's database only the sample documents whose _id is appscripts
     * or settings. Scripts therefore see the sample's modules and settings but no other sample
     * document. The event is returned so callers can read its ids.
     */
    @SuppressWarnings("unchecked")
    private static PrireRoEvent activate(String eventId, String nodeUrl) throws Exception {
        EventInfo info = new EventInfo();
        info.setEventId(eventId);
        info.setPersonId("P-scripts-" + java.util.UUID.randomUUID());
        // Parsing an empty JSON object gives the event a manifest object with no fields set.
        info.setAppManifest(ObjectMapperFactory.getObjectMapper().readValue("{}", PrireRoEvent.EventManifest.class));
        PrireRoEvent event = new PrireRoEvent("CODE-SCRIPTS", nodeUrl, info);
        MeDoc.getMeDocSync().addEvent(event);
        PrireRoApplication.getInstance().setActiveEvent(event);
        // The resource is looked up relative to the localserver.LocalServer class, and
        // try-with-resources closes the stream after parsing.
        try (InputStream in = localserver.LocalServer.class.getResourceAsStream("sample-event.json")) {
            Map<String, Object> sample = ObjectMapperFactory.getObjectMapper().readValue(in, new TypeReference<Map<String, Object>>() {
            });
            // The cast expects documents to be an array of objects. If the key is absent, the loop
            // throws NullPointerException.
            for (Map<String, Object> doc : (List<Map<String, Object>>) sample.get("documents")) {
                if ("appscripts".equals(doc.get("_id")) || "settings".equals(doc.get("_id"))) {
                    event.getEventDatabase().create(doc);
                }
            }
        }
        return event;
    }

    /** Starts the script; its result, or its error, is put in the answer when it comes. */
    private static AtomicReference<Object> runWithoutWaiting(AppScriptInfo info) {
        // Stays null until one of the callbacks fires. This lets callers tell a script that has
        // not answered, or never ran, from one that did; an error answer is stored as the
        // Throwable itself.
        AtomicReference<Object> answer = new AtomicReference<>();
        AppScriptExecutor.getInstance().runScript(info, new OnScriptExecutedCallBack() {
            @Override
            public void onSuccessResult(Object result) {
                answer.set(result);
            }

            @Override
            public void onErrorResult(Throwable throwable) {
                answer.set(throwable);
            }
        });
        return answer;
    }

    /**
     * Passes the given string to the script under the key name.
     */
    private static Object run(String path, String name) throws Exception {
        return run(path, "name", name);
    }

    /**
     * Blocks until the script answers. A script failure surfaces as ExecutionException with the
     * script's exception as its cause, which the failure tests unwrap.
     */
    private static Object run(String path, String key, Object value) throws Exception {
        AppScriptInfo info = new AppScriptInfo();
        info.setJsPath(path);
        return AppScriptExecutor.getInstance().runScriptSynchronously(info, key, value);
    }

    @Test
    public void scriptOfTheEventRunsWithItsModulesAndContext() throws Exception {
        // The text comes from a required module and env comes from the script's context, as the
        // test name states.
        Map<?, ?> result = (Map<?, ?>) run("greetings/welcome", "Ada");

        assertEquals("Welcome, Ada!", result.get("text"));
        assertEquals("mobileapp", result.get("env"));
    }

    @Test
    public void inAppMessageOfAScriptShowsOverTheCurrentScreen() throws Exception {
        // The activity is built first so that its main_layout exists to host the in-app message.
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        localserver.LocalServer server = new localserver.LocalServer();
        server.start();
        AppScriptInfo info = new AppScriptInfo();
        info.setJsPath("greetings/notify");

        // The icon URL points at the local server just started, so the message's image is fetched
        // from it.
        AppScriptExecutor.getInstance().runScriptSynchronously(info, "icon", server.getNodeUrl() + "/event_demo2026/doc-programme/cover.png");

        // Polls up to 300 times with 20 ms sleeps, about six seconds, idling the main looper each
        // round so posted UI work runs. It stops once a TextView tagged as the title exists and
        // has text.
        for (int i = 0; i < 300 && !(activity.findViewById(R.id.main_layout).findViewWithTag(InAppNotificationView.TITLE_TAG) instanceof TextView
                && ((TextView) activity.findViewById(R.id.main_layout).findViewWithTag(InAppNotificationView.TITLE_TAG)).length() > 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TextView title = activity.findViewById(R.id.main_layout).findViewWithTag(InAppNotificationView.TITLE_TAG);
        // The server is stopped before the assertion, so a failing check still shuts it down.
        server.stop();
        assertEquals("Doors open at 9", title.getText().toString());
    }

    @Test
    public void inAppMessageWithoutAnActionIsShownToo() throws Exception {
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        localserver.LocalServer server = new localserver.LocalServer();
        server.start();
        // Builds the parameters as a Rhino NativeObject with a title and an icon_url but no action
        // key. They are handed straight to the dispatcher without running a script.
        org.mozilla.javascript.NativeObject params = new org.mozilla.javascript.NativeObject();
        params.defineProperty("title", "Lunch is served", 0);
        params.defineProperty("icon_url", server.getNodeUrl() + "/event_demo2026/doc-programme/cover.png", 0);

        com.prirero.android.notification.inapp.InAppNotificationDispatcherImpl.INSTANCE.dispatch(params);

        SampleEventFixture.waitFor(() -> activity.findViewById(R.id.main_layout).findViewWithTag(InAppNotificationView.TITLE_TAG) instanceof TextView
                && ((TextView) activity.findViewById(R.id.main_layout).findViewWithTag(InAppNotificationView.TITLE_TAG)).length() > 0);
        TextView title = activity.findViewById(R.id.main_layout).findViewWithTag(InAppNotificationView.TITLE_TAG);
        server.stop();
        assertEquals("Lunch is served", title.getText().toString());
    }

    @Test
    public void killedEngineRunsNoScriptUntilItIsStartedAgain() throws Exception {
        // With the engine killed, neither callback may fire within 500 ms, so the answer stays
        // null.
        RhinoAsExecutor.getInstance().killInstance();
        AppScriptInfo info = new AppScriptInfo();
        info.setJsPath("greetings/welcome");
        AtomicReference<Object> answer = runWithoutWaiting(info);
        Thread.sleep(500);
        assertNull(answer.get());

        // After reinitialisation, a blocking run of the same script answers normally again.
        RhinoAsExecutor.getInstance().reInitInstance();
        assertEquals("Welcome, Ada!", ((Map<?, ?>) run("greetings/welcome", "Ada")).get("text"));
    }

    @Test
    public void timerCallsBackOnTheScriptsThread() throws Exception {
        // run blocks until the script answers, so the name comes back only after the timer's
        // callback has run.
        assertEquals("Ada", run("greetings/later", "Ada"));
    }

    @Test
    public void scriptErrorReachesTheCallerAndIsReported() throws Exception {
        // Clearing the shadow log ensures the reporter entry found below comes from this script's
        // failure.
        ShadowLog.clear();
        try {
            run("greetings/fail", "Ada");
            fail("the script threw");
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof RhinoException);
            assertTrue(e.getCause().getMessage().contains("no greeting for Ada"));
        }
        // The reporter's entry can appear after run has thrown, so its tag is polled for up to
        // 5000 ms in 20 ms steps.
        long end = System.currentTimeMillis() + 5000;
        while (ShadowLog.getLogsForTag("AppScriptsReporter").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Only the first AppScriptsReporter entry is checked, and it must name the script's path.
        // If no entry arrived, get(0) throws instead.
        assertTrue(ShadowLog.getLogsForTag("AppScriptsReporter").get(0).msg.contains("greetings/fail"));
        // The app's start planted a Timber tree: the failed script's log line shows.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("Error at running JS : greetings/fail")));
    }

    @Test
    public void requireOfAMissingModuleFails() throws Exception {
        try {
            run("nothere/welcome", "Ada");
            fail("no such module");
        } catch (ExecutionException e) {
            // The failure message must name the missing module's folder.
            assertTrue(e.getCause().getMessage().contains("nothere"));
        }
    }

    @Test
    public void scriptReadsTheShortCodeAndAppEventOfItsEvent() throws Exception {
        PrireRoEvent event = PrireRoApplication.getInstance().getActiveEvent();
        // appeid falls back to the event's own id while its database holds no document with that
        // id.
        Map<?, ?> codes = (Map<?, ?>) run("identity/codes", "Ada");
        assertEquals("COD", codes.get("shortcode"));
        assertEquals(event.getEventId(), codes.get("appeid"));

        // An event installed from within another names it in its event document.
        Map<String, Object> doc = new HashMap<>();
        doc.put("_id", event.getEventId());
        doc.put("parent_event", "E-parent");
        event.getEventDatabase().create(doc);
        // Setting the same event active again is what lets the next run see the new parent_event
        // field, which it then returns as appeid.
        PrireRoApplication.getInstance().setActiveEvent(event);
        assertEquals("E-parent", ((Map<?, ?>) run("identity/codes", "Ada")).get("appeid"));
    }

    @Test
    public void scriptReadsItsEventAndSettingsTracksAndSetsReplication() throws Exception {
        PrireRoEvent event = PrireRoApplication.getInstance().getActiveEvent();

        // The about script returns the event id, the activation code passed to activate, the
        // sample settings' language and lock type, and whether tracking is on.
        Map<?, ?> about = (Map<?, ?>) run("toolkit/about", "Ada");

        assertEquals(event.getEventId(), about.get("eid"));
        assertEquals("CODE-SCRIPTS", about.get("actcode"));
        assertEquals("en", about.get("language"));
        assertEquals("numeric", about.get("lockType"));
        assertEquals(true, about.get("tracked"));
        // Running the about script also switches the event to online-only mode.
        assertTrue(event.isOnlineOnly());
        Map<?, ?> parent = (Map<?, ?>) run("toolkit/parent", "Ada");
        // With no parent event, the script answers a fixed text and zero invitations.
        assertEquals("No parent event", parent.get("parent"));
        assertEquals(0, ((Number) parent.get("invitations")).intValue());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void newActiveEventGetsItsOwnModules() throws Exception {
        // A first run before the change shows that modules loaded by an earlier run are not kept
        // after the event is set active again.
        run("greetings/welcome", "Ada");
        PrireRoEvent event = PrireRoApplication.getInstance().getActiveEvent();
        Map<String, Object> scripts = event.getEventDatabase().get(Map.class, "appscripts");
        // Overwrites the format entry of the stored appscripts document with module code that
        // greets with Hello.
        scripts.put("format", "exports.greeting = function (name) { return 'Hello ' + name; };");
        event.getEventDatabase().create(scripts);

        // Re-setting the active event, even the same one, makes the next run load the changed
        // module, so the text becomes Hello followed by the name.
        PrireRoApplication.getInstance().setActiveEvent(event);

        assertEquals("Hello Ada", ((Map<?, ?>) run("greetings/welcome", "Ada")).get("text"));
    }

    @Test
    public void requestsOfAScriptGetTheNodesParsedAnswers() throws Exception {
        localserver.LocalServer server = new localserver.LocalServer();
        server.start();
        try {
            // Activates again with the server's event id and node URL, replacing the event that
            // setUp made active.
            activate(server.getEventId(), server.getNodeUrl());

            // The script requests the settings document from the server's event database and
            // returns the status together with fields parsed from the answer.
            Map<?, ?> answer = (Map<?, ?>) run("toolkit/fetch", "url", server.getEventDatabaseUrl() + "/settings");

            assertEquals(200, ((Number) answer.get("status")).intValue());
            assertEquals("en", answer.get("language"));
            assertEquals("en", answer.get("nodeLanguage"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void scriptsKeepWorkingFromTheNodeAfterAScriptSetsOnlineOnlyMode() throws Exception {
        localserver.LocalServer server = new localserver.LocalServer();
        server.start();
        try {
            // The first about run against the server's event switches it to online-only mode; the
            // second run must then still read language from the node.
            activate(server.getEventId(), server.getNodeUrl());
            run("toolkit/about", "Ada");
            assertTrue(PrireRoApplication.getInstance().getActiveEvent().isOnlineOnly());

            // Read from the node's database now: the event's scripts and settings.
            assertEquals("en", ((Map<?, ?>) run("toolkit/about", "Ada")).get("language"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void scriptRadarAndVirtualBeaconWithScanningAnsweredOnceTheDispatcherStarts() throws Exception {
        // Stops any dispatcher left running by an earlier test, so the script's answer reflects a
        // fresh start and reason reads started.
        ServiceManager.getInstance().stopBeaconsDispatcherService();
        // Bluetooth is enabled and the location and advertising permissions are granted before the
        // script runs.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(PrireRoApplication.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT);

        // The script tracks and advertises the UUID it is given, and answers once the dispatcher
        // has started.
        Map<?, ?> answer = (Map<?, ?>) run("toolkit/beacons", "uuid", "f7826da6-4fa2-4e98-8024-bc5b71e0893e");

        assertEquals("started", answer.get("reason"));
        assertEquals("f7826da6-4fa2-4e98-8024-bc5b71e0893e", answer.get("tracked"));
        assertEquals("f7826da6-4fa2-4e98-8024-bc5b71e0893e", answer.get("advertised"));
        // Exactly one advertisement request means the virtual beacon was started once.
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser()).getAdvertisementRequestCount());
        assertTrue(ServiceManager.getInstance().isBeaconsDispatcherStarted());
    }

    @Test
    public void virtualIBeaconOfAScriptAdvertisesItsMajorAndMinor() throws Exception {
        // Only the two advertising permissions are granted; this test does not scan.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(PrireRoApplication.getInstance()).grantPermissions(Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH_CONNECT);

        run("emitter/ibeacon", "uuid", "f7826da6-4fa2-4e98-8024-bc5b71e0893e");

        // Takes the manufacturer-specific data of the last advertisement recorded by the shadow
        // advertiser, under key 76.
        byte[] data = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser()).getLastAdvertisingData()
                .getManufacturerSpecificData().get(76);
        // copyOfRange(data, 18, 22) takes four bytes, indices 18 to 21. The test name reads them
        // as major and minor, here 12 and 34 as two-byte big-endian values.
        assertEquals("[0, 12, 0, 34]", java.util.Arrays.toString(java.util.Arrays.copyOfRange(data, 18, 22)));
    }

    @Test
    public void invitationsOfTheSignedInAccountReachTheScript() throws Exception {
        localserver.LocalServer server = new localserver.LocalServer();
        server.start();
        // Points the directory service at the local server; the finally block resets it to null
        // for later tests.
        DirectoryService.setCustomDsUrl(server.getDirectoryServiceUrl());
        try {
            Map<String, String> credentials = new HashMap<>();
            credentials.put("email", "alice@example.org");
            credentials.put("password", "sample-pass-1");
            // Signs in against the server and stores the returned token as an account in MeDoc,
            // where the invitations script reads signed-in accounts. try-with-resources closes the
            // response.
            try (okhttp3.Response signIn = new RemoteUrlLoader(server.getDirectoryServiceUrl() + "account/signin").post(credentials)) {
                String token = (String) ObjectMapperFactory.getObjectMapper().readValue(signIn.body().string(), Map.class).get("token");
                MeDoc.getMeDocSync().getAccounts().put("alice@example.org", new MeDoc.AccountType("alice@example.org", token));
            }

            // The script answers with the invitation code of the stored account.
            assertEquals("DEMALICE1", run("invitations/all", "Ada"));
        } finally {
            // Removing the account keeps it out of later tests that read the same MeDoc.
            MeDoc.getMeDocSync().getAccounts().remove("alice@example.org");
            server.stop();
            DirectoryService.setCustomDsUrl(null);
        }
    }

    @Test
    public void scriptSharesTextPostsAReminderAndAsksForACapture() throws Exception {
        // The activity is needed so that the chooser it starts is recorded on its shadow.
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();

        AppScriptInfo share = new AppScriptInfo();
        share.setJsPath("toolkit/share");
        // The params carry source scanner, which the capture request reports back as an unknown
        // source.
        share.setParams(Collections.<String, Object>singletonMap("source", "scanner"));

        Object captured = AppScriptExecutor.getInstance().runScriptSynchronously(share, "text", "Doors open at 9");

        assertEquals("unknown source: scanner", captured);

        // The share is launched as a chooser whose wrapped intent carries the text as EXTRA_TEXT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Doors open at 9", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder must be the first notification posted.
        assertEquals("Reminder", shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void settingsChangeReachesTheScriptsListenerWhichNotifiesInApp() throws Exception {
        // A thread-safe list, since the broadcast callback fills it while the polling loop reads
        // it.
        List<Intent> received = new java.util.concurrent.CopyOnWriteArrayList<>();
        IntentFilter filter = new IntentFilter(BaseAppReloadReceiver.ACTION_NOTIFICATION);
        // Only notifications in the settings_changed category are caught.
        filter.addCategory(BaseAppReloadReceiver.notificationCategory("settings_changed"));
        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        // The watch script registers a listener for settings changes that stays active after run
        // returns.
        run("toolkit/watch", "Ada");

        HashMap<String, Object> settings = new HashMap<>();
        settings.put("language", "pt");
        // Plain sendBroadcast only posts the delivery to the main looper, so it runs when the loop
        // below idles that looper.
        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance())
                .sendBroadcast(BaseAppReloadReceiver.documentChangedIntent("settings", settings));

        // Up to 250 rounds of 20 ms, about five seconds, until the first notification arrives.
        for (int i = 0; i < 250 && received.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("settings_changed", received.get(0).getStringExtra(BaseAppReloadReceiver.EXTRA_NOTIFICATION_NAME));
        // The notification's data map carries the changed settings, so language reads pt.
        assertEquals("pt", String.valueOf(((Map<?, ?>) received.get(0).getSerializableExtra(BaseAppReloadReceiver.EXTRA_NOTIFICATION_DATA)).get("language")));
    }

    @Test
    public void revokedAccessRemovesTheEventAndTellsWhy() throws Exception {
        // An activity must exist for the explanatory dialog to be shown.
        Robolectric.buildActivity(PrireRoActivity.class).setup();
        PrireRoEvent event = PrireRoApplication.getInstance().getActiveEvent();

        // The script revokes access with a reason. The event must then leave the MeDoc, and a
        // dialog must show.
        run("toolkit/revoke", "reason", "Your badge was returned");

        for (int i = 0; i < 250 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Looking the event up by event id and person id returns null once it has been removed.
        assertNull(MeDoc.getMeDocSync().getEvent(event.getEventId(), event.getPersonId()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void activePersonAndItsExtensionsAreReadByScriptsWhichHearItsChanges() throws Exception {
        localserver.LocalServer server = new localserver.LocalServer();
        server.start();
        DirectoryService.setCustomDsUrl(server.getDirectoryServiceUrl());
        try {
            // Activates with an invitation code through the directory service on the local server,
            // which makes that person active.
            new EventActivator().activate("DEMALICE1");
            // Listening starts before the script runs, so no person_changed notification is
            // missed.
            List<Intent> received = notifications("person_changed");

            Map<?, ?> person = (Map<?, ?>) run("toolkit/person", "Ada");

            assertEquals("Alice Martins", person.get("name"));
            assertEquals("Speaker lounge", person.get("badge"));
            // The node changes the person's document; the next replication brings it.
            String url = server.getEventDatabaseUrl() + "/person-alice";
            Map<String, Object> doc = new RemoteUrlLoader(url).get(Map.class);
            doc.put("position", "Keynote speaker");
            new RemoteUrlLoader(url).put(doc).close();
            // Flushing the COMMON replication stream brings the node's edited person document onto
            // the device, which the script's listener reports.
            ServiceManager.getInstance().flushReplication(ReplStreamType.COMMON);
            for (int i = 0; i < 250 && received.isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The notification's data is the changed person document, so position holds the new
            // value.
            assertEquals("Keynote speaker", ((Map<?, ?>) received.get(0).getSerializableExtra(BaseAppReloadReceiver.EXTRA_NOTIFICATION_DATA)).get("position"));
        } finally {
            server.stop();
            DirectoryService.setCustomDsUrl(null);
        }
    }

    @Test
    public void radarOfAScriptRangesTheBeaconsOfItsRegionOnceTheLocationPermissionIsGiven() throws Exception {
        // Stops any dispatcher left by an earlier test, so the radar has to start it again.
        ServiceManager.getInstance().stopBeaconsDispatcherService();
        // An activity is set up to host the location permission dialog.
        Robolectric.buildActivity(PrireRoActivity.class).setup();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        String uuid = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";
        // Builds a 30-byte advertisement: a 9-byte fixed header, the UUID's two halves as longs
        // (16 bytes), major 3 and minor 12 as shorts (4 bytes) and one last byte. ByteBuffer
        // writes all of these big-endian.
        byte[] advertisement = java.nio.ByteBuffer.allocate(30).put(new byte[]{2, 1, 6, 26, (byte) 0xFF, 0x4C, 0, 2, 0x15})
                .putLong(java.util.UUID.fromString(uuid).getMostSignificantBits())
                .putLong(java.util.UUID.fromString(uuid).getLeastSignificantBits())
                .putShort((short) 3).putShort((short) 12).put((byte) -59).array();
        // parseFromBytes is not a public ScanRecord method, so it is called through
        // ReflectionHelpers.
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ReflectionHelpers.ClassParameter.from(byte[].class, advertisement));
        // Queues the result on the shadow scanner, at signal strength -65, from a fixed device
        // address.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(adapter.getRemoteDevice("00:11:22:33:AA:BB"), record, -65, 0));
        AppScriptInfo info = new AppScriptInfo();
        info.setJsPath("toolkit/radar");
        info.setParams(Collections.<String, Object>singletonMap("uuid", uuid));
        // Runs without waiting because the script stops at a permission dialog until the button
        // below is clicked.
        AtomicReference<Object> answer = runWithoutWaiting(info);
        for (int i = 0; i < 250 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The permission is granted before the positive button is clicked, so the permission check
        // after the click passes.
        shadowOf(PrireRoApplication.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 250 && answer.get() == null; i++) {
            Thread.sleep(20);
            // Each round also advances the main looper's clock by 500 ms, so delayed scan work can
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        }

        // Major 3 and minor 12 are the values written into the advertisement above.
        assertEquals(3, ((Number) ((Map<?, ?>) answer.get()).get("major")).intValue());
        assertEquals(12, ((Number) ((Map<?, ?>) answer.get()).get("minor")).intValue());
    }

    @Test
    public void scriptHearsTheRealtimeSignalItSentOverTheEventsSocket() throws Exception {
        localserver.LocalServer server = new localserver.LocalServer();
        server.start();
        try {
            activate(server.getEventId(), server.getNodeUrl());
            // Waits up to about five seconds for the websocket to connect before the script sends
            // its signal.
            for (int i = 0; i < 250 && !WebSocketManager.getInstance().isConnected(); i++) {
                Thread.sleep(20);
            }

            // The script returns the type of the signal it hears back, chat/new.
            assertEquals("chat/new", run("toolkit/signal", "text", "Hi"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void runscriptActionOfAScreenRunsTheEventsScript() throws Exception {
        PrireRoEvent event = PrireRoApplication.getInstance().getActiveEvent();

        // The runscript action carries the script path and its params as JSON after the question
        // mark.
        NavEventsUtils.runActions(Collections.singletonList("prirero://runscript?{\"path\":\"toolkit/about\",\"params\":{\"name\":\"Ada\"}}"));

        // The action runs asynchronously; the about script's switch to online-only mode shows that
        // it ran, and is polled for up to about five seconds.
        for (int i = 0; i < 250 && !event.isOnlineOnly(); i++) {
            Thread.sleep(20);
        }
        assertTrue(event.isOnlineOnly());
    }

    @Test
    public void localNotificationWithoutImagesIsShown() {
        // The payload has a group id, title and body but no image fields.
        Map<String, Object> payload = new HashMap<>();
        payload.put("notification_group_id", "doors");
        payload.put("title", "Doors");
        payload.put("body", "Doors open at 9");

        new AsLocalNotifications().presentNow(payload);

        NotificationManager manager = (NotificationManager) PrireRoApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Doors", shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    /**
     * Registers a receiver for notifications of the given name and returns the list it fills.
     * Callers poll that list while idling the main looper.
     */
    private static List<Intent> notifications(String name) {
        List<Intent> received = new java.util.concurrent.CopyOnWriteArrayList<>();
        IntentFilter filter = new IntentFilter(BaseAppReloadReceiver.ACTION_NOTIFICATION);
        filter.addCategory(BaseAppReloadReceiver.notificationCategory(name));
        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        return received;
    }
}
