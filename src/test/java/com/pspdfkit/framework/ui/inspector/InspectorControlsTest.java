/*
 * Exercises two inspector widgets under Robolectric. A palette of three swatches must call its
 * listener once for a click that changes the selection, and not again for a repeat click. A value
 * slider must clamp a value above its range to the top bound before both its listener and its
 * getter see it.
 */
package com.pspdfkit.framework.ui.inspector;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.pspdfkit.framework.ui.views.ValueSliderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

/** Inspector controls: a colour swatch picks its colour once; the value slider keeps values in its range. */
@RunWith(RobolectricTestRunner.class)
public class InspectorControlsTest {

    @Test
    public void aSwatchClickPicksItsColourOnlyWhenItChangesTheSelection() {
        ColorPaletteView palette = new ColorPaletteView(RuntimeEnvironment.getApplication());
        palette.setColors(Arrays.asList(0xFFFF0000, 0xFF00FF00, 0xFF0000FF));
        List<Integer> picked = new ArrayList<>();
        palette.setOnColorPickedListener((view, index) -> picked.add(index));

        palette.getChildAt(1).performClick();
        // Repeating the click on the swatch that is already selected must leave picked unchanged,
        // so the list ends up holding the single index 1.
        palette.getChildAt(1).performClick();

        assertEquals(Arrays.asList(1), picked);
        assertEquals(1, palette.getSelectedIndex());
    }

    @Test
    public void aValueOutsideTheSliderRangeIsClampedBeforeTheListenerHearsIt() {
        Context context = RuntimeEnvironment.getApplication();
        ValueSliderView slider = new ValueSliderView(context);
        slider.setLabelAndRange("Thickness", 10, 50, 20);
        List<Integer> heard = new ArrayList<>();
        slider.setListener(value -> {
            heard.add(value);
            // The listener is a Kotlin function type, so the Java lambda has to return Unit.
            return Unit.INSTANCE;
        });

        // 80 lies above the top bound of 50, so the one value heard, and the value read back, must
        // both be 50.
        slider.setValue(80, true);

        assertEquals(Arrays.asList(50), heard);
        assertEquals(50, slider.getValue());
    }
}
