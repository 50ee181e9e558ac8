/*
 * Adds a ClappingView to the activity's container and clicks its floating action button, which is
 * the view's first child. The first click must add an ImageView after the button. The button stays
 * enabled through nineteen clicks and is disabled by the twentieth.
 */
package com.prirero.android.content;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.ui.layouts.ClappingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each clap floats a clap image; the twentieth clap of a minute disables the button. */
@RunWith(RobolectricTestRunner.class)
public class ClappingViewTest {

    @Test
    public void clapsFloatAndTheBudgetRunsOut() throws Exception {
        SampleEventFixture.activateSampleEvent();
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        ClappingView clapping = new ClappingView(activity);
        ((FrameLayout) activity.findViewById(R.id.activity_container)).addView(clapping);
        FloatingActionButton button = (FloatingActionButton) clapping.getChildAt(0);

        button.performClick();
        // The floating clap image is added after the button, so it is child 1.
        assertTrue(clapping.getChildCount() > 1 && clapping.getChildAt(1) instanceof ImageView);
        // i runs from 1 to 18, which is 18 more clicks and 19 in total. That is why the button is
        // still enabled below.
        for (int i = 1; i < 19; i++) {
            button.performClick();
        }
        assertTrue(button.isEnabled());
        // This is the twentieth click.
        button.performClick();

        assertFalse(button.isEnabled());
    }
}
