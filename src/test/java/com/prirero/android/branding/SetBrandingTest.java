/*
 * These tests run the BrandingManagerImpl singleton against a local server used as the directory
 * service. The first test drives the landing page's rebrand label and SetBrandingDialog through
 * one refused code and one accepted code. The second requests splash images for a known brand and
 * an unknown brand through a callback. stop() clears the custom URL and resets the rebranding to
 * "" because the singleton keeps both between tests.
 */
package com.prirero.android.branding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.activation.landingpage.LandingPageFragment;
import com.prirero.android.api.DirectoryService;
import com.prirero.android.branding.manager.BrandingManager;
import com.prirero.android.branding.manager.BrandingManagerImpl;
import com.prirero.android.branding.set.SetBrandingDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

/**
 * A rebranding code is checked against the app service the app is pointed at: a known branding is
 * kept and confirmed, an unknown one leaves the dialog open.
 */
@RunWith(RobolectricTestRunner.class)
public class SetBrandingTest {

    /**
     * Started inside each test and stopped in stop().
     */
    private final LocalServer server = new LocalServer();

    @After
    public void stop() {
        DirectoryService.setCustomDsUrl(null);
        // The singleton keeps its rebranding between tests, so it is reset here.
        BrandingManagerImpl.getInstance().setRebranding("");
        server.stop();
    }

    @Test
    public void rebrandLabelOfTheLandingPageKeepsAKnownBrandingAndRefusesAnUnknownOne() throws Exception {
        server.start();
        DirectoryService.setCustomDsUrl(server.getDirectoryServiceUrl());
        // A rebranded (or universal) app offers the rebrand label on its landing page: here one rebranded to
        // "demo", the second brand the server knows (the label shows once that brand's pages are loaded).
        BrandingManagerImpl.getInstance().setRebranding("demo");
        // Built after the rebranding is set, so the landing page starts as a "demo" app.
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        LandingPageFragment landing = LandingPageFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_container, landing, LandingPageFragment.TAG).commitNow();
        View label = landing.requireView().findViewById(R.id.universalAppLabel);
        // Up to 500 tries of 20 ms, about 10 s, for the label to become visible.
        for (int i = 0; i < 500 && label.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(View.VISIBLE, label.getVisibility());

        label.performClick();
        idle();
        // The dialog lives in the landing fragment's child fragment manager under this tag.
        SetBrandingDialog dialog = (SetBrandingDialog) landing.getChildFragmentManager().findFragmentByTag("set_branding_dialog");
        assertEquals("Change branding", shadowOf(dialog.getDialog()).getTitle().toString());
        assertEquals("Enter your organisation's branding code.",
                ((TextView) dialog.requireView().findViewById(R.id.subtitleTextView)).getText().toString());
        // An unknown code leaves the dialog added, shows the toast and keeps "demo".
        enter(dialog, "nobrand");
        assertTrue(dialog.isAdded());
        assertEquals("This branding code is not known.", ShadowToast.getTextOfLatestToast());
        assertEquals("demo", BrandingManagerImpl.getInstance().getRebranding());

        // A known code closes the dialog and becomes the new rebranding.
        enter(dialog, "prirero");
        assertFalse(dialog.isAdded());
        assertEquals("prirero", BrandingManagerImpl.getInstance().getRebranding());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void splashImageOfABrandingComesFromItsAssetsAndAnUnknownOneFails() throws Exception {
        server.start();
        DirectoryService.setCustomDsUrl(server.getDirectoryServiceUrl());
        // Answers are read with poll, which waits up to 10 s and yields null on timeout, so a
        // missing answer fails the equality.
        BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
        BrandingManager.BrandingSplashCallback callback = new BrandingManager.BrandingSplashCallback() {
            @Override
            public void onLoad(Bitmap bitmap) {
                // Records the size as "widthxheight", for example "4x8".
                answers.add(bitmap.getWidth() + "x" + bitmap.getHeight());
            }

            @Override
            public void onFailure() {
                answers.add("failure");
            }
        };

        BrandingManagerImpl.getInstance().getBrandingSplashImage("demo", callback);
        assertEquals("4x8", answers.poll(10, TimeUnit.SECONDS));
        BrandingManagerImpl.getInstance().getBrandingSplashImage("nobrand", callback);
        assertEquals("failure", answers.poll(10, TimeUnit.SECONDS));
    }

    private static void enter(SetBrandingDialog dialog, String code) throws InterruptedException {
        ((EditText) dialog.requireView().findViewById(R.id.brandingTextInputEditText)).setText(code);
        // The ok button is clicked after the code is set in the edit field.
        dialog.requireView().findViewById(R.id.ok).performClick();
        // Wait until the check is answered: the buttons come back, or the dialog closes.
        for (int i = 0; i < 300; i++) {
            idle();
            // isAdded is tested first because requireView throws once the dialog is gone.
            if (!dialog.isAdded() || dialog.requireView().findViewById(R.id.ok).isEnabled()) {
                return;
            }
            Thread.sleep(10);
        }
    }

    private static void idle() {
        // Runs what is queued on the main looper, which the tests rely on between clicks and
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
