/*
 * Walks the e-mail account path of the activation list against the local server. Each test starts
 * from the landing page provided by LandingPageTestBase, which also supplies the activity, the
 * server and a timed waitFor. typeEmail takes the flow through the list page to the account login
 * page, enters an address and accepts the policies. What happens next depends on what the server
 * knows: a new address gets the create-account page, a known one gets the sign-in page. The server
 * records every mail it would send, and the tests read those records for the kind, the recipient
 * and the reset token.
 */
package com.prirero.android.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import com.google.android.material.textfield.TextInputLayout;

import com.prirero.android.R;
import com.prirero.android.activation.accountlogin.create.ActivationAccountCreateFragment;
import com.prirero.android.activation.accountlogin.login.ActivationAccountLoginFragment;
import com.prirero.android.activation.accountlogin.signin.ActivationAccountSignInFragment;
import com.prirero.android.activation.activationlistpage.ActivationListPageFragment;
import com.prirero.android.activation.activationpage.ActivationPageFragment;
import com.prirero.android.activation.emaillogin.success.ActivationEmailSuccessFragment;
import com.prirero.android.activation.landingpage.LandingPageFragment;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.result.NetworkResult;
import com.prirero.android.modules.DataModelsHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The account page of the activation list against the local server: a new e-mail creates its
 * account, a known one signs in with its password or has a forgotten one reset by mail.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest extends LandingPageTestBase {

    @Test
    public void aNewEmailCreatesItsAccountWithARatedPassword() throws Exception {
        typeEmail("dora@example.org");
        // Checking for a view as well as the class waits until the fragment is not only added but
        // has its layout, so findViewById below does not fail.
        waitFor(() -> screen() instanceof ActivationAccountCreateFragment && screen().getView() != null);
        ActivationAccountCreateFragment create = (ActivationAccountCreateFragment) screen();
        // The sample's page names plain words, not keys: the bundled texts of their default keys show.
        assertEquals("Password", hint(create, R.id.passwordInputLayout));
        assertEquals("Confirm password", hint(create, R.id.passwordConfirmationInputLayout));
        assertEquals("Create account", create.getButton().getText().toString());
        ((EditText) create.requireView().findViewById(R.id.passwordInput)).setText("Str0ng-pass!");
        ((EditText) create.requireView().findViewById(R.id.passwordConfirmationInput)).setText("Str0ng-pass!");
        // The strength comes from the directory service after a pause in typing.
        TextView strength = create.requireView().findViewById(R.id.passwordDescriptionTextView);
        // The strength text arrives only after the service has rated the password. The button is
        // enabled only once both fields match and a rating has been shown, so the wait covers
        // both.
        waitFor(() -> "Very strong".contentEquals(strength.getText()) && create.getButton().isEnabled());
        create.getButton().performClick();

        waitFor(() -> screen() instanceof ActivationEmailSuccessFragment && screen().getView() != null);
        // The newest request is taken, since earlier tests in the same run may already have made
        // the server send mail.
        List<Map<String, Object>> mails = server.getMailRequests();
        assertEquals("account_created", mails.get(mails.size() - 1).get("kind"));
        assertEquals("dora@example.org", mails.get(mails.size() - 1).get("to"));
    }

    @Test
    public void clearingTheMatchedPasswordDisablesSignUp() throws Exception {
        typeEmail("erin@example.org");
        waitFor(() -> screen() instanceof ActivationAccountCreateFragment && screen().getView() != null);
        ActivationAccountCreateFragment create = (ActivationAccountCreateFragment) screen();
        EditText password = create.requireView().findViewById(R.id.passwordInput);
        password.setText("Str0ng-pass!");
        ((EditText) create.requireView().findViewById(R.id.passwordConfirmationInput)).setText("Str0ng-pass!");
        TextView strength = create.requireView().findViewById(R.id.passwordDescriptionTextView);
        waitFor(() -> "Very strong".contentEquals(strength.getText()) && create.getButton().isEnabled());

        // Clearing only the first field breaks the match with the confirmation, which must disable
        // the button again.
        password.setText("");

        waitFor(() -> !create.getButton().isEnabled());
    }

    @Test
    public void aKnownEmailSignsInWithItsPasswordAndListsItsEvents() throws Exception {
        typeEmail("alice@example.org");
        waitFor(() -> screen() instanceof ActivationAccountSignInFragment && screen().getView() != null);
        ActivationAccountSignInFragment signIn = (ActivationAccountSignInFragment) screen();
        ((EditText) signIn.requireView().findViewById(R.id.passwordInput)).setText("sample-pass-1");
        signIn.getButton().performClick();

        // A successful sign-in replaces the account pages with the event list, which is found by
        // its fragment tag.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(FragmentHelper.EVENT_LIST_TAG) != null);
        // The sign-in stores the account in MeDoc under its e-mail address, together with the
        // token it received.
        MeDoc.AccountType account = MeDoc.getMeDocSync().getAccounts().get("alice@example.org");
        assertNotNull(account.getToken());
    }

    @Test
    public void aForgottenPasswordIsResetByMailAndTheMailedTokenSetsANewOne() throws Exception {
        typeEmail("alice@example.org");
        waitFor(() -> screen() instanceof ActivationAccountSignInFragment && screen().getView() != null);
        // The forgot-password link sends the reset mail straight away, with no extra form.
        screen().requireView().findViewById(R.id.forgotPasswordTextView).performClick();

        waitFor(() -> screen() instanceof ActivationEmailSuccessFragment && screen().getView() != null);
        Map<String, Object> mail = server.getMailRequests().get(server.getMailRequests().size() - 1);
        assertEquals("password_reset", mail.get("kind"));
        assertEquals("alice@example.org", mail.get("to"));

        // The mail's token changes the password; the new one signs in.
        NetworkResult<?> changed = await(DataModelsHolder.INSTANCE.getPasswordDataModel()
                .changePassword((String) mail.get("token"), "N3w-pass-2"));
        assertTrue(changed instanceof NetworkResult.Success);
        // Signing in with the new password proves the change reached the server.
        NetworkResult<?> signedIn = await(DataModelsHolder.INSTANCE.getAccountDataModel()
                .signIn("alice@example.org", "N3w-pass-2", "prirero", "prirero"));
        assertTrue(signedIn instanceof NetworkResult.Success);
    }

    private static String hint(ActivationAccountCreateFragment screen, int layoutId) {
        // String.valueOf turns a missing hint into the text "null", so the assertion fails with a
        // clear value instead of a null pointer error.
        return String.valueOf(((TextInputLayout) screen.requireView().findViewById(layoutId)).getHint());
    }

    /**
     * Waits for the first non-Loading result the LiveData emits and returns it. Success or failure
     * is left to the caller to check. observeForever also delivers the current value at once if
     * there is one.
     */
    private static NetworkResult<?> await(LiveData<? extends NetworkResult<?>> result) throws Exception {
        List<NetworkResult<?>> answers = new java.util.ArrayList<>();
        result.observeForever(answer -> {
            if (!(answer instanceof NetworkResult.Loading)) answers.add(answer);
        });
        waitFor(() -> !answers.isEmpty());
        return answers.get(0);
    }

    /** Landing, list page, account page: the e-mail typed once the policies are accepted. */
    private void typeEmail(String email) throws Exception {
        ((LandingPageFragment) screen()).getButton().performClick();
        waitFor(() -> screen() instanceof ActivationListPageFragment && screen().getView() != null);
        ViewGroup buttons = screen().requireView().findViewById(R.id.activationListButton);
        // Every button whose label is exactly "Sign in" is clicked. The other activation pages in
        // the list are left alone.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if ("Sign in".contentEquals(((TextView) buttons.getChildAt(i)).getText())) {
                buttons.getChildAt(i).performClick();
            }
        }
        waitFor(() -> screen() instanceof ActivationAccountLoginFragment && screen().getView() != null);
        ActivationPageFragment login = (ActivationPageFragment) screen();
        ((EditText) login.requireView().findViewById(R.id.emailInput)).setText(email);
        // With only the address entered the button stays disabled. It is enabled only after every
        // policy checkbox is ticked, which the next assertion checks.
        assertFalse(login.getButton().isEnabled());
        ViewGroup policies = login.requireView().findViewById(R.id.policiesContainer);
        // Every child of the policies container is treated as a CheckBox and ticked.
        for (int i = 0; i < policies.getChildCount(); i++) {
            ((CheckBox) policies.getChildAt(i)).setChecked(true);
        }
        assertTrue(login.getButton().isEnabled());
        login.getButton().performClick();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The account flows call the directory service several times, so they get 15 seconds.
        waitFor(condition, 15000);
    }
}
