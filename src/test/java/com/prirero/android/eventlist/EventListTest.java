/*
 * Runs the event list fragment against a local server that acts as the directory service, plus one
 * direct check of the presenter. Each test starts the server, points DirectoryService at it and
 * builds a PrireRoActivity. Accounts are written into the shared MeDoc and saved before the
 * fragment is added. The test then acts on the rendered rows and polls MeDoc, dialogs and the
 * server until the expected state appears. Afterwards the server stops and the custom URL is
 * cleared.
 */
package com.prirero.android.eventlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.api.DirectoryService;
import com.prirero.android.dto.EventInfo;
import com.prirero.android.eventlist.data.EventRowInfo;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.Callable;

import localserver.LocalServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The event list against the local server: an account whose token the directory service refuses
 * is told as unauthorized and leaves the device; a long press on an account removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class EventListTest {

    private LocalServer server;
    private PrireRoActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        server.start();
        // Set before the activity and fragment start, so their directory calls go to the local
        // server.
        DirectoryService.setCustomDsUrl(server.getDirectoryServiceUrl());
        activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the custom URL keeps later tests from addressing a server that no longer runs.
        DirectoryService.setCustomDsUrl(null);
    }

    @Test
    public void anAccountWithARefusedTokenIsToldUnauthorizedAndRemoved() throws Exception {
        MeDoc meDoc = MeDoc.getMeDocSync();
        // This token never came from the local server's sign-in, and the test expects the
        // directory service to refuse it.
        meDoc.getAccounts().put("old@example.org", new MeDoc.AccountType("old@example.org", "revoked-token"));
        // blockingAwait holds the test until the save finishes, so the account is stored before
        // the fragment is added.
        meDoc.save().blockingAwait();

        FragmentHelper.addEventListFragment(activity.getSupportFragmentManager(), null);

        // message returns null until the dialog has non-empty message text, so this waits for the
        // text and not merely for a dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && message(ShadowDialog.getLatestDialog()) != null);
        assertEquals("Your sign-in has expired. Please sign in again. (1700)", message(ShadowDialog.getLatestDialog()));
        waitFor(() -> !MeDoc.getMeDocSync().getAccounts().containsKey("old@example.org"));
    }

    @Test
    public void aLongPressOnAnAccountRemovesItAndRevokesItsToken() throws Exception {
        // A real token is fetched from the local server so that its revocation can be observed
        // afterwards.
        String token = signIn("alice@example.org", "sample-pass-1");
        MeDoc meDoc = MeDoc.getMeDocSync();
        meDoc.getAccounts().put("alice@example.org", new MeDoc.AccountType("alice@example.org", token));
        meDoc.save().blockingAwait();
        FragmentHelper.addEventListFragment(activity.getSupportFragmentManager(), null);
        waitFor(() -> accountHeader("alice@example.org") != null);

        accountHeader("alice@example.org").performLongClick();

        waitFor(() -> !MeDoc.getMeDocSync().getAccounts().containsKey("alice@example.org"));
        // A 401 from the invitations endpoint for the old token shows that the server no longer
        // accepts it.
        waitFor(() -> invitationsStatus(token) == 401);
        assertEquals(null, accountHeader("alice@example.org"));
    }

    @Test
    public void hideInnerEventsDropsOnlyTheRowsWhoseParentEventIsListed() {
        PrireRoEvent parent = event("E-parent"), child = event("E-child"), orphan = event("E-orphan");
        child.setParentEvent("E-parent");
        orphan.setParentEvent("E-elsewhere");
        // Only the child's parent is among the rows; the orphan names a parent that is not listed.
        HashSet<EventRowInfo> rows = new HashSet<>(Arrays.asList(EventRowInfo.event(parent, null),
                EventRowInfo.event(child, null), EventRowInfo.event(orphan, null)));
        Bundle bundle = new Bundle();
        // The filter is switched on by a "params" entry holding a HashMap whose hide_inner_events
        // value is true.
        bundle.putSerializable("params", new HashMap<>(Collections.singletonMap("hide_inner_events", true)));

        new EventListPresenter().hideInnerEvents(bundle, rows);

        // The expected set is built from fresh rows, so the comparison relies on EventRowInfo
        // equality for rows of the same event. The child row is the only one removed.
        assertEquals(new HashSet<>(Arrays.asList(EventRowInfo.event(parent, null), EventRowInfo.event(orphan, null))), rows);
    }

    /**
     * Events built here differ only in their id; code, node and person are the same for all.
     */
    private static PrireRoEvent event(String eventId) {
        EventInfo info = new EventInfo();
        info.setEventId(eventId);
        info.setPersonId("P-list");
        return new PrireRoEvent("CODE-LIST", "https://node.example", info);
    }

    /**
     * Scans the rendered rows for a header whose EventRowInfo title equals the account. Returns
     * null while the row container is not inflated or when no header matches.
     */
    private View accountHeader(String account) {
        ViewGroup rows = activity.findViewById(R.id.eventRows);
        for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
            Object row = rows.getChildAt(i).getTag();
            if (row instanceof EventRowInfo && ((EventRowInfo) row).getType() == EventRowInfo.Type.HEADER
                    && account.equals(((EventRowInfo) row).getTitle())) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private String signIn(String email, String password) throws Exception {
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}");
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url(server.getDirectoryServiceUrl() + "account/signin").post(body).build()).execute()) {
            return (String) ObjectMapperFactory.getObjectMapper().readValue(response.body().string(), Map.class).get("token");
        }
    }

    private int invitationsStatus(String token) throws Exception {
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url(server.getDirectoryServiceUrl() + "invitations?token=" + token).build()).execute()) {
            return response.code();
        }
    }

    private static String message(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        // A missing or empty message view gives null, which keeps waitFor polling.
        return message == null || message.getText().length() == 0 ? null : message.getText().toString();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 15 seconds, idling the main looper between checks so that
        // posted UI work and callbacks can run.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
