/*
 * Tests the shared ThemeHelper instance: reading colours from hex and rgb/rgba strings, loading
 * the container theme, and building a button background whose colour changes when pressed.
 */
package com.prirero.android.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.prirero.android.models.EventTheme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeHelperTest {

    private final ThemeHelper themeHelper = ThemeHelper.getInstance();

    @Test
    public void themeColoursInEveryWrittenFormOrNone() {
        // Short hex forms repeat each digit, so #8ABC becomes alpha 88, red AA, green BB and blue
        // CC, and #3F3 becomes 33 FF 33.
        assertEquals(Color.argb(0x88, 0xAA, 0xBB, 0xCC), (int) themeHelper.parseColor("#8ABC"));
        assertEquals(Color.rgb(0x33, 0xFF, 0x33), (int) themeHelper.parseColor("#3F3"));
        // The rgba alpha is a 0 to 1 fraction scaled to 255 and truncated, so 0.5 gives 127. The
        // uppercase RGB form is also read, and a channel written as 0.5 is likewise read as a
        // fraction giving 127, while 255 is kept as is.
        assertEquals(Color.argb(127, 255, 0, 0), (int) themeHelper.parseColor("rgba(255, 0, 0, 0.5)"));
        assertEquals(Color.rgb(127, 0, 255), (int) themeHelper.parseColor("RGB(0.5,0,255)"));
        // The text "null" gives no colour at all, and an unparsable string falls back to the
        // default passed in.
        assertNull(themeHelper.parseColor("null"));
        assertEquals(Color.BLUE, themeHelper.parseColor("blue-ish", Color.BLUE));
    }

    @Test
    public void containerThemeIsReadFromTheAppsAssets() {
        // getContainerTheme returns an Rx single, so blockingGet waits for the theme to load
        // before the assertions run.
        EventTheme container = themeHelper.getContainerTheme().blockingGet();

        assertEquals("#1565C0", container.getDefault().path("primary_color").asText());
        assertNotNull(container.getActivationScreens());
    }

    @Test
    public void aButtonsPressedColourLeavesItsNormalColour() {
        // The first colour is the normal state and the second the pressed state.
        StateListDrawable states = (StateListDrawable) themeHelper.createColoredDrawable("#FF0000", "#00FF00", 0);

        // An empty state set selects the normal drawable, which is red; the pressed state then
        // selects the green one.
        states.setState(new int[0]);
        assertEquals(Color.RED, ((GradientDrawable) states.getCurrent()).getColor().getDefaultColor());
        states.setState(new int[]{android.R.attr.state_pressed});
        assertEquals(Color.GREEN, ((GradientDrawable) states.getCurrent()).getColor().getDefaultColor());
    }
}
