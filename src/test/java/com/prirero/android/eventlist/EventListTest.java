package com.prirero.android.eventlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.api.DirectoryService;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.models.MeDoc;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import localserver.LocalServer;

/**
 * The event list against the local server: an account whose token the directory service refuses
 * is told as unauthorized and leaves the device.
 */
@RunWith(RobolectricTestRunner.class)
public class EventListTest {

    private LocalServer server;
    private PrireRoActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        server.start();
        DirectoryService.setCustomDsUrl(server.getDirectoryServiceUrl());
        activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        DirectoryService.setCustomDsUrl(null);
    }

    @Test
    public void anAccountWithARefusedTokenIsToldUnauthorizedAndRemoved() throws Exception {
        MeDoc meDoc = MeDoc.getMeDocSync();
        meDoc.getAccounts().put("old@example.org", new MeDoc.AccountType("old@example.org", "revoked-token"));
        meDoc.save().blockingAwait();

        FragmentHelper.addEventListFragment(activity.getSupportFragmentManager(), null);

        waitFor(() -> ShadowDialog.getLatestDialog() != null && message(ShadowDialog.getLatestDialog()) != null);
        assertEquals("Unauthorized (1700)", message(ShadowDialog.getLatestDialog()));
        waitFor(() -> !MeDoc.getMeDocSync().getAccounts().containsKey("old@example.org"));
    }

    private static String message(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null || message.getText().length() == 0 ? null : message.getText().toString();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
