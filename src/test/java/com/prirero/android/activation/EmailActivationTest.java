/*
 * Runs the e-mail activation flow from the landing page against the local server. openPinScreen
 * goes through the list page, the e-mail page and the sample brand's form until the PIN entry
 * shows. pinMailedTo reads the PIN from the server's record of the mail it would have sent. Typing
 * the right PIN signs the account in, opens the event list and installs the account's invitation
 * once its policies are accepted. A wrong PIN leaves the screen showing an error and stores no
 * account.
 */
package com.prirero.android.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.activation.activationlistpage.ActivationListPageFragment;
import com.prirero.android.activation.emaillogin.ActivationEmailLoginFragment;
import com.prirero.android.activation.emaillogin.form.ActivationEmailFormFragment;
import com.prirero.android.activation.emaillogin.success.ActivationEmailSuccessFragment;
import com.prirero.android.activation.landingpage.LandingPageFragment;
import com.prirero.android.eventlist.EventListFragment;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.models.MeDoc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * From the landing page, through the activation list, an e-mail activation against the local
 * server: the address gets a PIN by mail, the form is filled, the PIN signs the account in and
 * the event list shows (and installs) the account's invitation.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailActivationTest extends LandingPageTestBase {

    @Test
    public void theMailedPinSignsTheAccountInAndItsInvitationIsInstalled() throws Exception {
        ActivationEmailSuccessFragment success = openPinScreen("alice@example.org");
        // Only text is entered here, with no button click, so entering the PIN alone is enough to
        // start the check.
        typePin(success, pinMailedTo("alice@example.org"));

        // eventList() idles the looper on each call, so pending fragment transactions are
        // committed before the tag lookup.
        waitFor(() -> eventList() != null && eventList().getView() != null);
        MeDoc.AccountType account = MeDoc.getMeDocSync().getAccounts().get("alice@example.org");
        assertNotNull(account);
        assertNotNull(account.getToken());
        // The invitation of the new account is listed under its event title, and being its landing event, installed
        // once the event's policies are accepted.
        waitFor(() -> hasText(eventList().requireView(), "Demo Conference 2026"));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog policies = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = policies.getListView();
        // Clicking the first policy item and then the positive button accepts the policies and
        // lets the installation go ahead.
        list.performItemClick(list.getChildAt(0), 0, 0);
        policies.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Installed, the event replaces the list.
        waitFor(() -> PrireRoApplication.getInstance().getActiveEvent() != null && eventList() == null);
        assertEquals("person-alice", PrireRoApplication.getInstance().getActiveEvent().getPersonId());
        assertTrue(PrireRoApplication.getInstance().getActiveEvent().isInvitation());
    }

    @Test
    public void aWrongPinIsRefusedWithItsText() throws Exception {
        ActivationEmailSuccessFragment success = openPinScreen("bob@example.org");
        String pin = pinMailedTo("bob@example.org");
        // The wrong PIN is 000000, unless the mailed one is exactly that, in which case 000001 is
        // used. Either way it never matches the real PIN.
        typePin(success, pin.equals("000000") ? "000001" : "000000");

        TextView invalid = success.requireView().findViewById(R.id.invalidCodeTextView);
        waitFor(() -> invalid.getVisibility() == View.VISIBLE && invalid.getText().length() > 0);
        assertEquals("Wrong code. Please try again.", invalid.getText().toString());
        // The refused PIN must not leave an account in MeDoc for this address.
        assertEquals(null, MeDoc.getMeDocSync().getAccounts().get("bob@example.org"));
    }

    /** Landing, list page, e-mail page, form: up to the PIN entry. */
    private ActivationEmailSuccessFragment openPinScreen(String email) throws Exception {
        ((LandingPageFragment) screen()).getButton().performClick();
        waitFor(() -> screen() instanceof ActivationListPageFragment && screen().getView() != null);
        ViewGroup buttons = screen().requireView().findViewById(R.id.activationListButton);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if ("Activate with your e-mail".contentEquals(((TextView) buttons.getChildAt(i)).getText())) {
                buttons.getChildAt(i).performClick();
            }
        }
        waitFor(() -> screen() instanceof ActivationEmailLoginFragment && screen().getView() != null);
        ActivationEmailLoginFragment login = (ActivationEmailLoginFragment) screen();
        ((EditText) login.requireView().findViewById(R.id.emailInput)).setText(email);
        // Unlike the account login page, this page enables its button as soon as an address is
        // entered, with no policies to tick.
        assertTrue(login.getButton().isEnabled());
        login.getButton().performClick();

        // The sample's form: a mandatory role (a select) and an optional company.
        waitFor(() -> screen() instanceof ActivationEmailFormFragment && screen().getView() != null);
        ActivationEmailFormFragment form = (ActivationEmailFormFragment) screen();
        ((Spinner) form.requireView().findViewWithTag("role")).setSelection(1);
        ((TextInputLayout) form.requireView().findViewWithTag("company")).getEditText().setText("Acme");
        assertTrue(form.getButton().isEnabled());
        form.getButton().performClick();

        waitFor(() -> screen() instanceof ActivationEmailSuccessFragment && screen().getView() != null);
        ActivationEmailSuccessFragment success = (ActivationEmailSuccessFragment) screen();
        // pinLayout is checked for visibility, since this screen is where the PIN is entered.
        assertEquals(View.VISIBLE, success.requireView().findViewById(R.id.pinLayout).getVisibility());
        return success;
    }

    private String pinMailedTo(String email) {
        List<Map<String, Object>> mails = server.getMailRequests();
        // The list is scanned from its newest entry, so if an address got several PIN mails, the
        // latest PIN is used.
        for (int i = mails.size() - 1; i >= 0; i--) {
            if ("activation_pin".equals(mails.get(i).get("kind")) && email.equals(mails.get(i).get("to"))) {
                return (String) mails.get(i).get("pin");
            }
        }
        // If no PIN mail was sent to the address, the test fails here with the address named in
        // the message.
        throw new AssertionError("No PIN mailed to " + email);
    }

    private void typePin(ActivationEmailSuccessFragment success, String pin) {
        ((EditText) success.requireView().findViewById(R.id.pinInput)).setText(pin);
        // One idle runs the work the text change posted, before the caller starts waiting for its
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EventListFragment eventList() {
        shadowOf(Looper.getMainLooper()).idle();
        return (EventListFragment) activity.getSupportFragmentManager().findFragmentByTag(FragmentHelper.EVENT_LIST_TAG);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The e-mail flows make several server calls, so each wait allows 15 seconds.
        waitFor(condition, 15000);
    }
}
