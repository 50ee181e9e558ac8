package com.prirero.android.activation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.content.SampleEventFixture;
import com.prirero.android.activation.activationpage.ActivationPagePresenter;
import com.prirero.android.activation.landingpage.LandingPageFragment;
import com.prirero.android.api.DirectoryService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import localserver.LocalServer;

/** Starts the app at its landing page, pointed at the local server replacement, whose sample is of the app's own brand. */
abstract class LandingPageTestBase {

    protected LocalServer server;
    protected PrireRoActivity activity;

    @Before
    public void startAtTheLandingPage() throws Exception {
        server = new LocalServer();
        server.start();
        DirectoryService.setCustomDsUrl(server.getDirectoryServiceUrl());
        SampleEventFixture.appLockCodeSetJustNow();
        activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_container, LandingPageFragment.newInstance(), LandingPageFragment.TAG)
                .commitNow();
        LandingPageFragment landing = (LandingPageFragment) screen();
        waitFor(() -> landing.getButton().isEnabled() && landing.getButton().getVisibility() == View.VISIBLE, 10000);
    }

    @After
    public void stopTheServer() {
        server.stop();
        DirectoryService.setCustomDsUrl(null);
    }

    /** The screen in the activity's container, once pending work has run. */
    protected Fragment screen() {
        shadowOf(Looper.getMainLooper()).idle();
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_container);
    }

    protected static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    protected static void waitFor(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lands on the public app's code, accepts the event's policies, and waits for the event's home. */
    protected void openTheSampleEvent() throws Exception {
        ActivationPagePresenter.Companion.getActivationInfo().publicApp = true;
        ((LandingPageFragment) screen()).getButton().performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000);
        AlertDialog policies = (AlertDialog) ShadowDialog.getLatestDialog();
        policies.getListView().performItemClick(policies.getListView().getChildAt(0), 0, 0);
        policies.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> hasText(activity.getWindow().getDecorView(), "Welcome"), 10000);
    }
}
