/*
 * Tests how Themer applies JSON theme directives to views. A text view reads only the object under
 * its own key, and a button reads its text styling from a nested title object.
 */
package com.prirero.android.helpers;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Parses a directive string through the app's shared Jackson mapper.
     */
    private static JsonNode json(String json) throws Exception {
        return ObjectMapperFactory.getObjectMapper().readTree(json);
    }

    @Test
    public void aTextViewTakesTheDirectivesOfItsKeyOnly() throws Exception {
        // Starting from black shows that the colour really changed.
        TextView title = new TextView(context);
        title.setTextColor(Color.BLACK);
        JsonNode directives = json("{\"title\":{\"font_color\":\"#F00\",\"font_size\":20,\"alignment\":\"center\"},"
                + "\"subtitle\":{\"font_color\":\"#00FF00\"}}");

        // The later calls, one with a key that is absent and one with null directives, must leave
        // the first call's styling in place rather than reset it.
        Themer.themeTextView("title", title, directives);
        Themer.themeTextView("missing", title, directives);
        Themer.themeTextView("title", title, null);

        // #F00 expands to red. font_size 20 is applied as dp, so the expected pixel size depends
        // on the display density. alignment center gives centre horizontal gravity.
        assertEquals(Color.RED, title.getCurrentTextColor());
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                context.getResources().getDisplayMetrics()), title.getTextSize(), 0.01f);
        assertEquals(Gravity.CENTER_HORIZONTAL, title.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    @Test
    public void aButtonTakesItsTextDirectivesFromItsTitleNode() throws Exception {
        Button button = new Button(context);

        // The button's own font_color, blue, loses to the green set on its title node.
        Themer.themeButton("bar_button", button, json("{\"bar_button\":{\"font_color\":\"#0000FF\","
                + "\"title\":{\"font_color\":\"#00FF00\"}}}"));

        assertEquals(Color.GREEN, button.getCurrentTextColor());
    }
}
