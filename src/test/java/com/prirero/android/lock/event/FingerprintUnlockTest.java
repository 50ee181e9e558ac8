/*
 * Opens the fingerprint dialog on an event's lock screen with a simulated sensor, then feeds it a
 * failed read and a successful one. The setup uses Robolectric shadows to turn on the fingerprint
 * feature and a detected sensor with one enrolled finger. It then locks a fresh event with code
 * 1111 and fingerprint allowed, builds the activity and taps the lock's fingerprint button. The
 * sensor shadow and the fragment manager are kept in fields. Each test uses the shadow to trigger
 * the outcome and the manager to find the lock and dialog again.
 */
package com.prirero.android.lock.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.content.SampleEventFixture;
import com.prirero.android.dto.EventInfo;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.event.managers.EventLockManager;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The event lock's fingerprint dialog: the sensor's answers show on the dialog, and a recognised
 * finger unlocks the event and remembers that the fingerprint is used.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerprintUnlockTest {

    // The device's databases outlive a test in this process: each test locks an event of its own.
    private static int events;

    /**
     * Shadow of the platform fingerprint manager; authenticationFails and authenticationSucceeds
     * deliver results to the authentication the dialog started.
     */
    private ShadowFingerprintManager sensor;
    private PrireRoEvent event;
    private FragmentManager fm;

    @Before
    public void openFingerprintDialog() throws Exception {
        PrireRoApplication app = PrireRoApplication.getInstance();
        // Declares the fingerprint system feature, so the device reports fingerprint support.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        // One enrolled fingerprint, so the device has a finger to match against.
        sensor.setDefaultFingerprints(1);
        SampleEventFixture.appLockCodeSetJustNow();
        // Pre-incrementing the shared counter gives ids E31, E32 and so on, one per test in this
        // process.
        event = lockedEvent("E3" + (++events));
        fm = Robolectric.buildActivity(PrireRoActivity.class).setup().get().getSupportFragmentManager();
        Fragment lock = null;
        // Polls up to 300 rounds of idle plus 10 ms, keeping the found fragment in lock for the
        // tap below.
        for (int i = 0; i < 300 && (lock = fm.findFragmentByTag("event_lock_fragment")) == null; i++) {
            idle();
            Thread.sleep(10);
        }
        lock.requireView().findViewById(R.id.app_lock_fingerprint).performClick();
        idle();
        // The dialog is a child of the lock fragment, so it is looked up through the lock's child
        // manager.
        assertNotNull(lock.getChildFragmentManager().findFragmentByTag("fingerprint_dialog"));
    }

    @Test
    public void unrecognisedFingerIsShownThenTheHintComesBack() {
        Fragment dialog = fm.findFragmentByTag("event_lock_fragment").getChildFragmentManager()
                .findFragmentByTag("fingerprint_dialog");
        TextView status = dialog.requireView().findViewById(R.id.fingerprint_status);
        ImageView icon = dialog.requireView().findViewById(R.id.fingerprint_icon);

        // A failed read switches the icon, text and colour to the error state at once, without any
        // idle.
        sensor.authenticationFails();
        assertEquals(R.drawable.ic_fingerprint_error, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(TrHelper.getInstance().find("event_lock.error.fingerprint_not_recognized"), status.getText().toString());
        assertEquals(dialog.getResources().getColor(R.color.warning_color, null), status.getCurrentTextColor());

        // Advancing the looper clock by 1.6 s runs the delayed reset, which brings back the
        // touch-sensor hint, the hint colour and the standard icon; the reset delay is therefore
        // at most 1600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(TrHelper.getInstance().find("event_lock.label.touch_sensor"), status.getText().toString());
        assertEquals(dialog.getResources().getColor(R.color.hint_color, null), status.getCurrentTextColor());
        assertEquals(R.drawable.ic_fp_40px, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void recognisedFingerUnlocksTheEventAndIsRemembered() throws Exception {
        sensor.authenticationSucceeds();
        // The idle runs the fragment transaction that removes the lock after the success.
        idle();

        assertNull(fm.findFragmentByTag("event_lock_fragment"));
        assertTrue(EventLockManager.getInstance().isUnlocked());
        // The fingerprint flag is stored asynchronously, so the cached lock data is re-read up to
        // 300 times until useFingerprint turns true.
        LockData stored = null;
        for (int i = 0; i < 300 && !(stored = MeDoc.getCachedMeDocument().getLockData(event)).useFingerprint(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(stored.useFingerprint());
    }

    /**
     * Always stores code 1111 and sets fingerprint_allowed in the event_lock settings, with no
     * length or type rule, then makes the event active.
     */
    private static PrireRoEvent lockedEvent(String eventId) throws Exception {
        EventInfo info = new EventInfo();
        info.setEventId(eventId);
        info.setPersonId("P1");
        PrireRoEvent event = new PrireRoEvent("CODE", "https://node.example", info);
        Map<String, Object> lock = new HashMap<>();
        lock.put("enabled", true);
        lock.put("fingerprint_allowed", true);
        Map<String, Object> settings = new HashMap<>();
        settings.put("_id", "settings");
        settings.put("event_lock", lock);
        event.getDeviceDatabase().create(settings);
        MeDoc meDoc = MeDoc.getMeDocSync();
        meDoc.addEvent(event);
        meDoc.save().blockingAwait();
        meDoc.storeLockCode(event, new LockData("1111")).blockingGet();
        PrireRoApplication.getInstance().setActiveEvent(event);
        return event;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
