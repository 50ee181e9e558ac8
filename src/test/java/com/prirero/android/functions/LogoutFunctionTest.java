/*
 * Drives the Log out button of the sample's "More" screen against a local directory service. The
 * test signs in to get a real token, stores that account and an invitation event in MeDoc, and
 * makes the event active. It loads an empty theme and shows the nav document taken from the sample
 * resource. It then clicks the button and polls until the event is gone from MeDoc, the token is
 * refused and the event list fragment has been added.
 */
package com.prirero.android.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.DirectoryService;
import com.prirero.android.dto.EventInfo;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.models.EventTheme;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.navdoc.BlocksListNavDoc;
import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import localserver.LocalServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The "Log out" button of the sample's "More" screen: the event installed from an invitation leaves
 * the device, the accounts' tokens are revoked at the directory service.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutFunctionTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        server.start();
        DirectoryService.setCustomDsUrl(server.getDirectoryServiceUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        DirectoryService.setCustomDsUrl(null);
    }

    @Test
    public void logoutRemovesTheInvitationsEventAndRevokesTheAccountTokens() throws Exception {
        // A token issued by the local server, so that its revocation can be observed with
        // invitationsStatus.
        String token = signIn("alice@example.org", "sample-pass-1");
        MeDoc meDoc = MeDoc.getMeDocSync();
        meDoc.getAccounts().put("alice@example.org", new MeDoc.AccountType("alice@example.org", token));
        EventInfo info = new EventInfo();
        info.setEventId("E-logout-" + System.nanoTime());
        info.setPersonId("P-logout");
        PrireRoEvent event = new PrireRoEvent("CODE-LOGOUT", "https://node.example", info);
        // Marked as installed from an invitation, the kind of event the Log out button is expected
        // to remove.
        event.setInvitation(true);
        meDoc.addEvent(event);
        meDoc.save().blockingAwait();
        // The event is made active so the test can later check that logging out clears it.
        PrireRoApplication.getInstance().setActiveEvent(event);
        // An empty theme object is loaded before the activity is built.
        ThemeHelper.getInstance().loadEventTheme(new EventTheme(ObjectMapperFactory.getObjectMapper().createObjectNode(), false));
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        // Shows the sample's nav_more document, which holds the Log out button.
        NavFragment.show(activity.getSupportFragmentManager(), sampleNavDoc("nav_more"), true);

        // The screen renders after the fragment is shown, so the button search is polled rather
        // than run once.
        waitFor(() -> button(activity.getWindow().getDecorView(), "Log out") != null);
        button(activity.getWindow().getDecorView(), "Log out").performClick();

        waitFor(() -> MeDoc.getMeDocSync().getEvent(event.getEventId(), "P-logout") == null);
        assertNull(PrireRoApplication.getInstance().getActiveEvent());
        // A 401 for the account's token shows that the directory service revoked it.
        waitFor(() -> invitationsStatus(token) == 401);
        // The test ends only once the event list fragment has been added under its tag.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(FragmentHelper.EVENT_LIST_TAG) != null);
    }

    @SuppressWarnings("unchecked")
    private static BlocksListNavDoc sampleNavDoc(String id) throws Exception {
        // The sample JSON is read from the classpath beside LocalServer as a map whose "documents"
        // list holds the nav documents.
        try (InputStream in = LocalServer.class.getResourceAsStream("sample-event.json")) {
            Map<String, Object> sample = ObjectMapperFactory.getObjectMapper().readValue(in, new TypeReference<Map<String, Object>>() {
            });
            for (Map<String, Object> doc : (List<Map<String, Object>>) sample.get("documents")) {
                if (id.equals(doc.get("_id"))) {
                    // The first document with the matching _id is converted into a
                    // BlocksListNavDoc by the same mapper.
                    return ObjectMapperFactory.getObjectMapper().convertValue(doc, BlocksListNavDoc.class);
                }
            }
        }
        // Reached only when no document in the sample has the requested id.
        throw new AssertionError("No " + id + " in the sample");
    }

    private String signIn(String email, String password) throws Exception {
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}");
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url(server.getDirectoryServiceUrl() + "account/signin").post(body).build()).execute()) {
            // Checking for 200 stops the test here if sign-in fails, rather than passing a null
            // token on.
            assertEquals(200, response.code());
            return (String) ObjectMapperFactory.getObjectMapper().readValue(response.body().string(), Map.class).get("token");
        }
    }

    private int invitationsStatus(String token) throws Exception {
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url(server.getDirectoryServiceUrl() + "invitations?token=" + token).build()).execute()) {
            return response.code();
        }
    }

    /**
     * Searches the view tree depth-first for a visible Button whose text is exactly the given
     * text. The first match in child order wins, and null is returned when nothing matches.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && view.getVisibility() == View.VISIBLE && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 15 seconds, idling the main looper between checks.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
