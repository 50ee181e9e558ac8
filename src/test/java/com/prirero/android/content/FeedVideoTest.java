/*
 * Sets up the player controller repository on the Robolectric application and then starts the
 * activity. It shows FeedExpandedVideoDialogFragment for a local clip URL and idles the main
 * looper so the dialog is created. The main controller must then be muted with repeat on, and the
 * volumeOff icon must be visible. Clicking that icon must unmute the controller and show volumeOn.
 */
package com.prirero.android.content;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.fragments.dialogs.feed.FeedExpandedVideoDialogFragment;
import com.prirero.player.controller.PrireRoPlayerController;
import com.prirero.player.controller.PrireRoPlayerControllerRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The full-screen feed video plays muted on the main controller; the volume icons toggle mute. */
@RunWith(RobolectricTestRunner.class)
public class FeedVideoTest {

    @Test
    public void videoStartsMutedAndTheVolumeIconUnmutes() {
        // The repository is set up before the activity and dialog exist, and mainController()
        // below reads from it.
        PrireRoPlayerControllerRepository.setup(RuntimeEnvironment.getApplication());
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        FeedExpandedVideoDialogFragment dialog = FeedExpandedVideoDialogFragment.newInstance("file:///sdcard/feed/clip.mp4");
        dialog.show(activity.getSupportFragmentManager(), "video");
        // show() only commits the dialog's transaction. Idling the main looper runs it, so
        // getView() is non-null below.
        shadowOf(Looper.getMainLooper()).idle();

        PrireRoPlayerController controller = PrireRoPlayerControllerRepository.mainController();
        assertTrue(controller.getMuted());
        // getRepeatMode is read as a boolean here, and true means the clip repeats.
        assertTrue(controller.getRepeatMode());
        View volumeOff = dialog.getView().findViewById(R.id.volumeOff);
        assertTrue(volumeOff.getVisibility() == View.VISIBLE);

        // Clicking the visible volumeOff icon is what must unmute the same main controller.
        volumeOff.performClick();

        assertFalse(controller.getMuted());
        assertTrue(dialog.getView().findViewById(R.id.volumeOn).getVisibility() == View.VISIBLE);
    }
}
