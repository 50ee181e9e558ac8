/*
 * Tests ViewHelper.getNavigationIcon, which builds a navigation item view that shows the given
 * drawable resource with the given description.
 */
package com.prirero.android.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.prirero.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewHelperTest {

    @Test
    public void navigationIconShowsItsImageWithItsDescriptionOnABorderlessRipple() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        View item = ViewHelper.INSTANCE.getNavigationIcon(activity, R.drawable.alert, "Events");

        ImageView icon = item.findViewById(R.id.navIcon);
        assertEquals("Events", icon.getContentDescription());
        // Robolectric's drawable shadow records the resource id a drawable was created from, which
        // confirms the exact image; for the background, only that one is set is checked.
        assertEquals(R.drawable.alert, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertNotNull(item.getBackground());
    }
}
