/*
 * Drives PrireRoActivity through Robolectric's activity controller to test the app lock end to
 * end. Before each test the reset manager singleton is cleared and the stored code is set to 1234,
 * so every test starts locked with a known code. Tests that need an account start a LocalServer,
 * point DirectoryService at it and activate an event with one account. After each test the custom
 * directory URL is cleared and any started server is stopped. Helpers find the lock screen by its
 * fragment tag, type and submit a code, and drain the main looper.
 */
package com.prirero.android.lock.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.api.DirectoryService;
import com.prirero.android.dto.EventInfo;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.lock.app.data.Injection;
import com.prirero.android.lock.app.managers.ResetAppDataManager;
import com.prirero.android.lock.app.set.SetLockFragment;
import com.prirero.android.lock.app.show.ShowLockFragment;
import com.prirero.android.lock.data.LockData;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;

/**
 * The app lock as the activity runs it: a new user sets a code before the event's screens, it shows
 * at a cold start and after the expiration in the background, wrong codes count down to a recovery mail sent to the directory service, and the
 * mailed link leads to setting a new code.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    /**
     * Set only by activateEventWithAccount and null in tests that never call it, which is why
     * stopServer checks for null.
     */
    private LocalServer server;

    @Before
    public void setCode() {
        // Clearing the singleton drops the attempt counts and reset tokens left over from an
        // earlier test.
        ResetAppDataManager.setInstance(null);
        // The code has to be stored before any activity is built; the save callback does nothing.
        Injection.provideLockDataRepository().saveUserData(new LockData("1234"), () -> { });
    }

    @After
    public void stopServer() {
        // The custom URL is static and would otherwise send later tests to a stopped server.
        DirectoryService.setCustomDsUrl(null);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void lockShowsAtStartAndAfterTheExpirationOnly() {
        // setup runs the activity from create through resume, so after idling the cold-start lock
        // is already showing.
        ActivityController<PrireRoActivity> controller = Robolectric.buildActivity(PrireRoActivity.class).setup();
        idle();
        ShowLockFragment lock = lockOf(controller);
        assertNotNull(lock);
        // The right code removes the lock fragment.
        submit(lock, "1234");
        assertNull(lockOf(controller));

        // 4 minutes in the background: under the 5 of the app's setting.
        controller.pause().stop();
        // Idling the looper for 4 minutes advances Robolectric's clock by the time spent in the
        // background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        controller.start().resume().postResume();
        idle();
        assertNull(lockOf(controller));

        controller.pause().stop();
        // Just past 5 minutes the lock comes back, where 4 minutes did not bring it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5).plusMillis(1));
        controller.start().resume().postResume();
        idle();
        assertNotNull(lockOf(controller));
    }

    @Test
    public void newUserSetsACodeBeforeTheEventThenTheLockAsksForIt() throws Exception {
        // Clearing the app_lock preferences removes the code stored in setCode, so this user has
        // none and must set one.
        PrireRoApplication.getInstance().getSharedPreferences("app_lock", Context.MODE_PRIVATE).edit().clear().commit();
        PrireRoEvent event = activateEventWithAccount("ann@example.com");
        Map<String, Object> home = new HashMap<>();
        // A blocks_nav document with the id nav_home gives the event a home screen to show once
        // the lock lets it through.
        home.put("_id", "nav_home");
        home.put("type", "blocks_nav");
        event.getEventDatabase().create(home);
        ActivityController<PrireRoActivity> controller = Robolectric.buildActivity(PrireRoActivity.class).setup();
        idle();
        FragmentManager fm = controller.get().getSupportFragmentManager();
        // While no code exists, the set-code screen holds the lock tag and the home screen has not
        // appeared yet.
        assertTrue(fm.findFragmentByTag("app_lock_fragment") instanceof SetLockFragment);
        assertNull(fm.findFragmentByTag(NavFragment.HOME_TAG));

        View view = fm.findFragmentByTag("app_lock_fragment").requireView();
        ((EditText) view.findViewById(R.id.app_lock_set_code)).setText("2468");
        ((EditText) view.findViewById(R.id.app_lock_set_confirm)).setText("2468");
        view.findViewById(R.id.app_lock_set_save).performClick();
        // Saving completes asynchronously, so the test polls up to 300 times with 10 ms sleeps
        // until the home fragment appears.
        for (int i = 0; i < 300 && fm.findFragmentByTag(NavFragment.HOME_TAG) == null; i++) {
            idle();
            Thread.sleep(10);
        }
        assertNotNull(fm.findFragmentByTag(NavFragment.HOME_TAG));
        assertNull(lockOf(controller));

        // After the expiration the lock asks for the newly set 2468, not the 1234 that was
        // cleared.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5).plusMillis(1));
        controller.start().resume().postResume();
        idle();
        submit(lockOf(controller), "2468");
        assertNull(lockOf(controller));
    }

    @Test
    public void wrongCodesCountDownThenTheRecoveryMailReachesTheServer() throws Exception {
        activateEventWithAccount("ann@example.com");
        ActivityController<PrireRoActivity> controller = Robolectric.buildActivity(PrireRoActivity.class).setup();
        idle();
        ShowLockFragment lock = lockOf(controller);

        // One wrong code leaves 4 attempts, so five tries are allowed in all, and the error view
        // becomes visible.
        submit(lock, "0000");
        assertEquals(4, ResetAppDataManager.getInstance().getNumOfLeftAttempts());
        assertEquals(View.VISIBLE, lock.requireView().findViewById(R.id.app_lock_error).getVisibility());
        // The four further wrong codes use up the remaining attempts, after which the recovery
        // mail is requested.
        for (int i = 0; i < 4; i++) {
            submit(lock, "0000");
        }

        List<Map<String, Object>> mails = server.getMailRequests();
        // The mail request reaches the server asynchronously, so the test polls up to 300 times
        // until one is recorded.
        for (int i = 0; i < 300 && mails.isEmpty(); i++) {
            idle();
            Thread.sleep(10);
            mails = server.getMailRequests();
        }
        assertEquals(1, mails.size());
        // Exactly one request is expected, with the reset kind, the branding path and a non-blank
        // token; the manager still holds reset data afterwards.
        assertEquals("app_lock_reset", mails.get(0).get("kind"));
        assertEquals("prirero", mails.get(0).get("branding_path"));
        assertFalse(((String) mails.get(0).get("token")).trim().isEmpty());
        assertFalse(ResetAppDataManager.getInstance().isEmpty());
        // With no attempts left the code field is hidden, and the alert names the account's
        // address.
        assertEquals(View.GONE, lock.requireView().findViewById(R.id.app_lock_password).getVisibility());
        assertTrue(((TextView) lock.requireView().findViewById(R.id.app_lock_alert)).getText().toString()
                .contains("ann@example.com"));
    }

    @Test
    public void resetLinkLeadsToANewCode() throws Exception {
        activateEventWithAccount("ann@example.com");
        // The link carries the token the manager has just generated and saved, just as a mailed
        // reset link would.
        String token = ResetAppDataManager.getInstance().generateAndSaveToken().getResetToken();
        ActivityController<PrireRoActivity> controller = Robolectric.buildActivity(PrireRoActivity.class).setup();
        idle();

        // newIntent delivers the deep link to the running activity rather than starting a new one.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("prirero://app-lock/reset?token=" + token)));
        idle();
        Fragment screen = controller.get().getSupportFragmentManager().findFragmentById(R.id.activity_container);
        assertTrue(screen instanceof SetLockFragment);
        // The new code supersedes the screen that asked for the old one.
        assertNull(lockOf(controller));
        // Opening the link uses up the saved reset data.
        assertTrue(ResetAppDataManager.getInstance().isEmpty());

        View view = screen.requireView();
        ((EditText) view.findViewById(R.id.app_lock_set_code)).setText("98");
        ((EditText) view.findViewById(R.id.app_lock_set_confirm)).setText("98");
        view.findViewById(R.id.app_lock_set_save).performClick();
        // Shorter than the minimum of 4: refused.
        assertEquals("1234", Injection.provideLockDataRepository().getUserData().getLockPassword());

        ((EditText) view.findViewById(R.id.app_lock_set_code)).setText("9876");
        ((EditText) view.findViewById(R.id.app_lock_set_confirm)).setText("9876");
        // A four-digit code is stored, and the set-code screen leaves, so no fragment holds the
        // lock tag any more.
        view.findViewById(R.id.app_lock_set_save).performClick();
        idle();
        assertEquals("9876", Injection.provideLockDataRepository().getUserData().getLockPassword());
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("app_lock_fragment"));
    }

    /**
     * Starts a LocalServer that serves as both the directory service and the event's node. It then
     * registers event E7 with exactly one account for the given address, saves the me-doc and
     * makes the event active.
     */
    private PrireRoEvent activateEventWithAccount(String email) throws Exception {
        server = new LocalServer();
        server.start();
        DirectoryService.setCustomDsUrl(server.getDirectoryServiceUrl());
        EventInfo info = new EventInfo();
        info.setEventId("E7");
        info.setPersonId("P7");
        PrireRoEvent event = new PrireRoEvent("CODE", server.getNodeUrl(), info);
        MeDoc meDoc = MeDoc.getMeDocSync();
        meDoc.addEvent(event);
        // Clearing first leaves this one account, whose address the recovery alert then shows.
        meDoc.getAccounts().clear();
        meDoc.getAccounts().put(email, new MeDoc.AccountType(email, "token"));
        // blockingAwait waits for the save, so the activity built next already sees the account.
        meDoc.save().blockingAwait();
        PrireRoApplication.getInstance().setActiveEvent(event);
        return event;
    }

    /**
     * Returns null when no fragment holds the lock tag or when the tag belongs to the set-code
     * screen instead.
     */
    private static ShowLockFragment lockOf(ActivityController<PrireRoActivity> controller) {
        Fragment fragment = controller.get().getSupportFragmentManager().findFragmentByTag("app_lock_fragment");
        return fragment instanceof ShowLockFragment ? (ShowLockFragment) fragment : null;
    }

    /**
     * Types the code, presses unlock and drains the looper, so the outcome is in place before the
     * caller's assertions.
     */
    private static void submit(ShowLockFragment lock, String code) {
        ((EditText) lock.requireView().findViewById(R.id.app_lock_password)).setText(code);
        lock.requireView().findViewById(R.id.app_lock_unlock).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
