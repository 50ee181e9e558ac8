/*
 * Tests FragmentHelper.addEventListFragment inside a real PrireRoActivity: it puts in an
 * event-list fragment made by a static, replaceable factory, passes the params along, and clears
 * the screens on the back stack. The factory is reset after each test because it is static.
 */
package com.prirero.android.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prirero.android.PrireRoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FragmentHelperTest {

    @After
    public void forgetFactory() {
        // Left set, the static factory would carry over into later tests.
        FragmentHelper.setEventListFragmentFactory(null);
    }

    @Test
    public void theEventListReplacesTheScreenWithTheFunctionsParamsAndAnEmptyBackStack() {
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // A screen is first pushed onto the back stack under its own tag, so the test can check
        // that the helper removes it.
        fragmentManager.beginTransaction().add(android.R.id.content, new Fragment(), "event_screen")
                .addToBackStack("event_screen").commit();
        // Fragment transactions commit on the main looper, so it is drained before the next step
        // reads fragment state.
        ShadowLooper.idleMainLooper();
        // A plain Fragment factory lets the test check placement and arguments without the real
        // event list's views.
        FragmentHelper.setEventListFragmentFactory(Fragment::new);

        FragmentHelper.addEventListFragment(fragmentManager,
                Collections.singletonMap("hide_inner_events", (Object) true));
        ShadowLooper.idleMainLooper();

        Fragment eventList = fragmentManager.findFragmentByTag(FragmentHelper.EVENT_LIST_TAG);
        // The params map arrives as a Serializable under the "params" argument key, and it must
        // equal the map that was passed in.
        assertEquals(Collections.singletonMap("hide_inner_events", true),
                (Map<?, ?>) eventList.getArguments().getSerializable("params"));
        assertEquals(0, fragmentManager.getBackStackEntryCount());
        assertNull(fragmentManager.findFragmentByTag("event_screen"));
    }
}
