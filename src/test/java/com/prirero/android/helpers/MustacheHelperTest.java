/*
 * Tests MustacheHelper.execute, which fills {{ }} tags either from a RenderValues map or from a
 * single key and value.
 */
package com.prirero.android.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.prirero.android.utils.RenderValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MustacheHelperTest {

    @Test
    public void rendersTopLevelAndNestedKeysAndMissingKeysAsEmpty() {
        Map<String, Object> person = new HashMap<>();
        person.put("name", "Ada");
        person.put("photos", Arrays.asList("a.jpg", "b.jpg"));
        // RenderValues is built from a map and then given an extra key through put, so lookups
        // from both sources are exercised.
        RenderValues values = new RenderValues(Collections.singletonMap("person", (Object) person));
        values.put("count", 3.0);

        // Tags may contain spaces, and dotted paths reach into nested maps and list indices
        // (photos.0 gives a.jpg). The value 3.0 prints as 3, and both the absent age and the
        // unknown key render as nothing.
        String rendered = MustacheHelper.execute(
                "{{ person.name }} has {{count}} photos, first {{person.photos.0}}{{person.age}}{{missing}}.", values);

        assertEquals("Ada has 3 photos, first a.jpg.", rendered);
    }

    @Test
    public void valuesAreInsertedUnescapedAndUnclosedTagsStayText() {
        // JSON quotes and the ampersand come through unescaped, and the trailing {{open with no
        // closing braces stays as text. A null template gives null.
        String js = MustacheHelper.execute("onNotification({{data}}); {{open", "data", "{\"a\":\"x&y\"}");

        assertEquals("onNotification({\"a\":\"x&y\"}); {{open", js);
        assertNull(MustacheHelper.execute(null, new RenderValues()));
    }
}
