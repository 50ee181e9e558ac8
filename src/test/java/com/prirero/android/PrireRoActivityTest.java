/*
 * Drives PrireRoActivity directly to check two things. The first is how it picks its main screen
 * from stored app state: an event saved in MeDoc with a BLOCKS nav document opens the blocks
 * fragment, and removing that event brings the landing page back. The second is the
 * picture-in-picture function parsed from a prirero URI: it hands a video to the main player
 * controller and resizes the player's container between a small and a large width. Both tests poll
 * with waitFor, which idles the paused main looper until a condition holds or five seconds pass.
 */
package com.prirero.android;

import com.prirero.android.content.SampleEventFixture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.prirero.android.activation.landingpage.LandingPageFragment;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.dto.EventInfo;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.navdoc.NavType;
import com.prirero.android.tasks.RemoveEventTask;
import com.prirero.android.utils.ScreenUtils;
import com.prirero.player.controller.PrireRoPlayerController;
import com.prirero.player.controller.PrireRoPlayerControllerRepository;
import com.prirero.player.view.PrireRoPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** The launcher shows the active event's home through the nav mapping, and the landing page once the event goes. */
@RunWith(RobolectricTestRunner.class)
public class PrireRoActivityTest {

    @Test
    public void activeEventHomeOpensThroughTheNavMappingAndGoesWithTheEvent() throws Exception {
        PrireRoApplication app = (PrireRoApplication) RuntimeEnvironment.getApplication();
        EventInfo info = new EventInfo();
        info.setEventId("E-home");
        info.setPersonId("P-home");
        PrireRoEvent event = new PrireRoEvent("CODE1", "https://node.example", info);
        // The event must be stored in MeDoc and the save must finish (blockingAwait) before the
        // activity starts, since the activity reads the active event while it sets itself up.
        MeDoc meDoc = MeDoc.getMeDocSync();
        meDoc.addEvent(event);
        meDoc.save().blockingAwait();
        Map<String, Object> home = new HashMap<>();
        home.put("_id", "nav_home");
        home.put("type", NavType.BLOCKS.getNavString());
        // The nav_home document in the event's device database decides the home screen's type.
        // BLOCKS maps to the fragment class asserted below.
        event.getDeviceDatabase().create(home);
        // Setting the active event here makes the new activity open this event's home instead of
        // the landing page.
        app.setActiveEvent(event);
        SampleEventFixture.appLockCodeSetJustNow();

        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        // The lambda looks the fragment up again on each call, so later checks see whatever has
        // replaced it in the container.
        Callable<Fragment> screen = () -> activity.getSupportFragmentManager().findFragmentById(R.id.activity_container);
        waitFor(() -> screen.call() != null);
        assertEquals(NavType.BLOCKS.getFragmentClass(), screen.call().getClass());

        // The removal runs off the main thread. The wait then needs both effects: the active event
        // cleared and the landing page shown.
        new RemoveEventTask.RemoveEventAndResetUiTask().execute(event);
        waitFor(() -> app.getActiveEvent() == null && screen.call() instanceof LandingPageFragment);
        assertNull(app.getActiveEvent());
        assertEquals(LandingPageFragment.class, screen.call().getClass());
    }

    @Test
    public void pictureInPictureFunctionPlaysOverTheScreensAndATapSwitchesToTheatreUntilMinimized() throws Exception {
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.activity_container) != null);
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.activity_container);

        // The function's arguments are a JSON object in the URI's query. width is given as the
        // string "160" and height as the number 90. The function runs against the fragment shown
        // at that moment.
        PrireRoUri.parse("prirero://pip?{\"url\":\"file:///missing/talk.mp4\",\"id\":\"s1\",\"width\":\"160\",\"height\":90}")
                .getFunction().execute(screen);

        // The pip function loads the URL into the shared main controller, whatever view it is
        // attached to.
        PrireRoPlayerController controller = PrireRoPlayerControllerRepository.mainController();
        assertEquals("file:///missing/talk.mp4", controller.getUri());
        assertTrue(controller.getPipMode());
        PrireRoPlayerView player = find(activity.findViewById(R.id.main_layout));
        // The sizes are checked on the player's parent, the container whose layout params the pip
        // mode changes.
        View pip = (View) player.getParent();
        // The requested width of 160 is in dp. Converting it with the activity's density gives the
        // pixel width the small container should have.
        int small = ScreenUtils.pxFromDp(activity, 160);
        assertEquals(small, pip.getLayoutParams().width);
        // A tap on the small player enlarges its container to the theatre size, so the width no
        // longer equals the small one.
        player.performClick();
        assertNotEquals(small, pip.getLayoutParams().width);
        activity.displayPlayerMinimized();
        assertEquals(small, pip.getLayoutParams().width);
    }

    /**
     * Searches depth-first and returns the first PrireRoPlayerView it reaches. It returns null if
     * the tree has none, and the test would then fail on getParent.
     */
    private static PrireRoPlayerView find(View view) {
        if (view instanceof PrireRoPlayerView) {
            return (PrireRoPlayerView) view;
        }
        // The instanceof test sits in the loop condition, so a leaf view that is not a player ends
        // the loop at once and gives null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            PrireRoPlayerView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The deadline is five seconds of real time. On timeout the method returns quietly and leaves
     * the failure to the caller's next assertion.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // Robolectric's main looper is paused, so posted callbacks and fragment transactions
            // run only when it is idled here.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
