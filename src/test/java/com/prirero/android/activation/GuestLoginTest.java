package com.prirero.android.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.activation.activationlistpage.ActivationListPageFragment;
import com.prirero.android.activation.landingpage.LandingPageFragment;
import com.prirero.android.activation.publiclogin.ActivationPublicLoginFragment;
import com.prirero.android.models.PrireRoEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * From the landing page, through the activation list's "Join as a guest": the guest's form goes to
 * the local server, whose answer carries the new guest's code, and the sample event opens.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest extends LandingPageTestBase {

    @Test
    public void aGuestJoinsWithTheFormAndTheEventOpens() throws Exception {
        ((LandingPageFragment) screen()).getButton().performClick();
        waitFor(() -> screen() instanceof ActivationListPageFragment && screen().getView() != null, 10000);
        ViewGroup buttons = screen().requireView().findViewById(R.id.activationListButton);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if ("Join as a guest".contentEquals(((TextView) buttons.getChildAt(i)).getText())) {
                buttons.getChildAt(i).performClick();
            }
        }
        waitFor(() -> screen() instanceof ActivationPublicLoginFragment && screen().getView() != null, 10000);
        ActivationPublicLoginFragment form = (ActivationPublicLoginFragment) screen();
        ((TextInputLayout) form.requireView().findViewWithTag("fname")).getEditText().setText("Dana");
        ((TextInputLayout) form.requireView().findViewWithTag("lname")).getEditText().setText("Guest");
        // The page asks for consent: the button works once the policies are accepted too.
        assertFalse(form.getButton().isEnabled());
        ViewGroup policies = form.requireView().findViewById(R.id.policiesContainer);
        for (int i = 0; i < policies.getChildCount(); i++) {
            ((CheckBox) policies.getChildAt(i)).setChecked(true);
        }
        assertTrue(form.getButton().isEnabled());
        form.getButton().performClick();

        // The guest's code belongs to the sample event, whose own policies come first.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000);
        AlertDialog eventPolicies = (AlertDialog) ShadowDialog.getLatestDialog();
        eventPolicies.getListView().performItemClick(eventPolicies.getListView().getChildAt(0), 0, 0);
        eventPolicies.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor(() -> PrireRoApplication.getInstance().getActiveEvent() != null, 10000);
        PrireRoEvent event = PrireRoApplication.getInstance().getActiveEvent();
        assertEquals("demo2026", event.getEventId());
        assertEquals(server.getActivations().get(0).get("code"), event.getActivationCode());
        assertEquals("Dana", event.getEventDatabase().get(java.util.Map.class, event.getPersonId()).get("fname"));
        waitFor(() -> hasText(activity.getWindow().getDecorView(), "Welcome"), 10000);
    }
}
