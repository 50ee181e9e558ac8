package com.prirero.android.dialogs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.prirero.android.PrireRoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A script's alert shows at once when the app is already in the foreground (it used to get no
 * fragment manager on that path).
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleDialogTest {

    @Test
    public void dialogShowsWhileTheAppIsInTheForeground() {
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        SimpleDialog dialog = new SimpleDialog();
        dialog.showSelf("Title", "Message");
        shadowOf(Looper.getMainLooper()).idle();

        Fragment shown = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment == dialog) {
                shown = fragment;
            }
        }
        assertNotNull(shown);
        assertTrue(dialog.getDialog().isShowing());
    }
}
