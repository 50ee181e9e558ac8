/*
 * Runs code-based activation from the landing page against the local server. That covers a typed
 * code, a code from a public app's URL, an unknown code and a third-party sign-in. Each test
 * starts on the landing page, which @Before checks by its title. @After removes any installed demo
 * event, clears the active event and takes down the bottom bar, so no state carries over to the
 * next test. typeCode opens the code screen through the landing presenter, enters the code and
 * submits it. The first test also writes a document on the node and sends a push, then waits for
 * the document to reach the event database and for a change broadcast to go out.
 */
package com.prirero.android.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.google.android.material.textfield.TextInputLayout;
import com.prirero.android.activation.activationlistpage.ActivationListPageFragment;
import com.prirero.android.activation.activationpage.ActivationPagePresenter;
import com.prirero.android.activation.code.ActivationCodeFragment;
import com.prirero.android.activation.landingpage.LandingPageFragment;
import com.prirero.android.activation.thirdpartylogin.ActivationThirdPartyLoginFragment;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * From the landing page, through the code screen, an activation code against the local server.
 */
@RunWith(RobolectricTestRunner.class)
// The bottom bar's helper keeps the process's first Application: the test that needs the bar runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ActivationByCodeTest extends LandingPageTestBase {

    @Before
    public void landingShowsTheEventsTitle() {
        // Running before every test, this assertion fails early if the landing page or the sample
        // brand's title is not in place.
        assertEquals("Demo Conference 2026", ((LandingPageFragment) screen()).getTitleTextView().getText().toString());
    }

    @After
    public void tearDown() throws Exception {
        // The app's records outlive a test in this process: each test starts with no event installed.
        for (PrireRoEvent event : MeDoc.getMeDocSync().getEventsByEventId("demo2026")) {
            // Only events with the demo2026 id are removed. They are the only ones these tests
            // install.
            MeDoc.getMeDocSync().removeEvent(event);
        }
        PrireRoApplication.getInstance().setActiveEvent(null);
        // The bottom bar is removed from this activity's fragment manager, so the next test's
        // landing page starts without it.
        com.prirero.android.bottombar.BottomNavUtils.remove(activity.getSupportFragmentManager());
    }

    @Test
    public void aKnownCodeInstallsItsEventAfterItsPoliciesAndAPushKeepsItInSync() throws Exception {
        typeCode("demalice1");
        // The event of DEM has policies: the dialog lets the code through once all are checked.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog policies = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button is disabled until the policy items are checked. Clicking the first
        // item is enough here for the button to be enabled.
        assertFalse(policies.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        ListView list = policies.getListView();
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(policies.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        policies.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor(() -> PrireRoApplication.getInstance().getActiveEvent() != null);
        PrireRoEvent event = PrireRoApplication.getInstance().getActiveEvent();
        assertEquals("demo2026", event.getEventId());
        assertEquals("person-alice", event.getPersonId());
        // The installed event is the same one MeDoc stores under its event id and person id.
        assertEquals(event, MeDoc.getMeDocSync().getEvent("demo2026", "person-alice"));
        // The code was typed as "demalice1" but reached the server as "DEMALICE1", so the app
        // sends codes in upper case.
        assertEquals("DEMALICE1", server.getActivations().get(0).get("code"));
        // The event's documents came from the node into the device database.
        assertNotNull(event.getEventDatabase().get(java.util.Map.class, "nav_home"));
        // The event's home opens with the bottom bar; blocks and bar items come from views of the device database.
        waitFor(() -> hasText(activity.getWindow().getDecorView(), "Welcome") && hasText(activity.getWindow().getDecorView(), "Agenda"));

        // A document written on the node reaches the app when a push asks for a flush.
        okhttp3.Response put = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(server.getEventDatabaseUrl() + "/news-1")
                .put(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), "{\"title\":\"Doors open at 9\"}"))
                .build()).execute();
        // The node answers 201 for the new document. The response is closed right after to release
        // the connection.
        assertEquals(201, put.code());
        put.close();

        java.util.List<android.content.Intent> changes = new java.util.ArrayList<>();
        android.content.IntentFilter filter = new android.content.IntentFilter(com.prirero.android.appreload.BaseAppReloadReceiver.ACTION_DOCUMENT_CHANGED);
        // The category for the document id narrows the filter to changes of news-1 only.
        filter.addCategory(com.prirero.android.appreload.BaseAppReloadReceiver.docCategory("news-1"));
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, android.content.Intent intent) {
                changes.add(intent);
            }
        }, filter);
        android.os.Bundle push = new android.os.Bundle();
        // The payload asks for a flush of replication for this event and person. That is what
        // pulls news-1 into the device.
        push.putString("payload", "{\"flushrepl\":\"true\",\"eid\":\"demo2026\",\"pid\":\"person-alice\"}");
        // The service is started the way an incoming push message would start it, with the payload
        // in the intent's extras.
        org.robolectric.Robolectric.buildService(com.prirero.android.services.gcm.PushMessageService.class,
                new android.content.Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(push)).create().startCommand(0, 1);

        waitFor(() -> {
            try {
                return "Doors open at 9".equals(event.getEventDatabase().get(java.util.Map.class, "news-1").get("title"));
            } catch (java.io.FileNotFoundException notYet) {
                return false;
            }
        });
        // The screens and scripts that watch it are told.
        waitFor(() -> !changes.isEmpty());
    }

    @Test
    public void aPublicAppStartsWithACodeFromItsUrlAndInstallsItsGuest() throws Exception {
        // As a brand whose activation pages say it is a public app (the sample's brand lists its pages).
        ActivationPagePresenter.Companion.getActivationInfo().publicApp = true;
        ((LandingPageFragment) screen()).getButton().performClick();

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog policies = (AlertDialog) ShadowDialog.getLatestDialog();
        policies.getListView().performItemClick(policies.getListView().getChildAt(0), 0, 0);
        policies.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor(() -> PrireRoApplication.getInstance().getActiveEvent() != null);
        assertEquals("demo2026", PrireRoApplication.getInstance().getActiveEvent().getEventId());
        // The code the public app's URL gave belongs to a new guest of the event.
        String code = (String) server.getActivations().get(0).get("code");
        assertEquals(code, PrireRoApplication.getInstance().getActiveEvent().getActivationCode());
        // The guest is a new person, not the known sample attendee.
        assertFalse("person-alice".equals(PrireRoApplication.getInstance().getActiveEvent().getPersonId()));
    }

    @Test
    public void anUnknownCodeShowsTheInvalidCodeErrorAndInstallsNothing() throws Exception {
        typeCode("ZZZ12345");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && message(ShadowDialog.getLatestDialog()) != null);
        // The dialog shows the server's error text followed by its code in parentheses.
        assertEquals("This activation code is not valid. (1152)", message(ShadowDialog.getLatestDialog()));
        assertNull(PrireRoApplication.getInstance().getActiveEvent());
        // A refused code records no activation on the server.
        assertTrue(server.getActivations().isEmpty());
    }

    @Test
    public void aThirdPartyLoginWithOneInvitationInstallsThatEvent() throws Exception {
        ((LandingPageFragment) screen()).getButton().performClick();
        // Four activation pages: the list of them comes first.
        waitFor(() -> screen() instanceof ActivationListPageFragment && screen().getView() != null);
        ViewGroup buttons = screen().requireView().findViewById(R.id.activationListButton);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // The sample brand's list holds several pages, and only the button labelled "Sign in
            // with Demo ID" is clicked.
            if ("Sign in with Demo ID".contentEquals(((TextView) buttons.getChildAt(i)).getText())) {
                buttons.getChildAt(i).performClick();
            }
        }
        waitFor(() -> screen() instanceof ActivationThirdPartyLoginFragment && screen().getView() != null);
        View form = screen().requireView();
        ((TextInputLayout) form.findViewWithTag("username")).getEditText().setText("alice@example.org");
        ((TextInputLayout) form.findViewWithTag("password")).getEditText().setText("sample-pass-1");
        ViewGroup policies = form.findViewById(R.id.policiesContainer);
        for (int i = 0; i < policies.getChildCount(); i++) {
            ((CheckBox) policies.getChildAt(i)).setChecked(true);
        }
        ((ActivationThirdPartyLoginFragment) screen()).getButton().performClick();

        waitFor(() -> PrireRoApplication.getInstance().getActiveEvent() != null);
        assertEquals("person-alice", PrireRoApplication.getInstance().getActiveEvent().getPersonId());
        // A third-party sign-in also stores the account in MeDoc under its e-mail address.
        assertTrue(MeDoc.getMeDocSync().getAccounts().containsKey("alice@example.org"));
    }

    private void typeCode(String code) throws Exception {
        ((LandingPageFragment) screen()).getPresenter().scanIconClicked();
        waitFor(() -> screen() instanceof ActivationCodeFragment && screen().getView() != null);
        ActivationCodeFragment codeScreen = (ActivationCodeFragment) screen();
        ((EditText) codeScreen.requireView().findViewById(R.id.codeInput)).setText(code);
        codeScreen.getButton().performClick();
        // One idle runs the submit's immediate main-thread work. The callers then wait for the
        // server's answer.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        // The result is null both when the dialog has no message view and when the message is
        // empty, so waitFor keeps polling until real text appears.
        return message == null || message.getText().length() == 0 ? null : message.getText().toString();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The code flows get 10 seconds per wait.
        waitFor(condition, 10000);
    }
}
