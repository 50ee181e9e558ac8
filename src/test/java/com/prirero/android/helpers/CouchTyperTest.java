/*
 * Tests the static CouchTyper conversions that turn loosely typed JSON or script values into
 * strings, numbers, booleans, maps and lists. Each test passes literal values straight in, so the
 * tests share no state.
 */
package com.prirero.android.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The loose typing rules of JSON and app-script values. */
@RunWith(RobolectricTestRunner.class)
public class CouchTyperTest {

    @Test
    public void toStringGivesEmptyForNullAndDropsTheFractionOfWholeScriptNumbers() {
        // With one argument, null becomes an empty string; the two-argument form given null twice
        // returns null instead.
        assertEquals("", CouchTyper.toString(null));
        assertNull(CouchTyper.toString(null, null));
        // A double with no fractional part, 2.0, prints as "2" rather than "2.0", while 2.5 keeps
        // its fraction.
        assertEquals("2", CouchTyper.toString(2.0));
        assertEquals("2.5", CouchTyper.toString(2.5));
    }

    @Test
    public void numbersAreParsedFromStringsAndTruncatedOrNullWhenUnreadable() {
        // "2.9" gives 2, not 3, so the fraction is cut off rather than rounded; toLong reads
        // 1700000000000, which is past the int range.
        assertEquals(Integer.valueOf(2), CouchTyper.toInt("2.9"));
        assertEquals(Long.valueOf(1700000000000L), CouchTyper.toLong("1700000000000"));
        // Unreadable text and null both come back as null instead of throwing.
        assertNull(CouchTyper.toFloat("abc"));
        assertNull(CouchTyper.toInt(null));
    }

    @Test
    public void booleansComeFromFlagsNumbersAndWordsElseTheDefault() {
        // "Yes" gives true over a false default, and 0.0 gives false over a true default. An
        // unrecognised word such as "maybe" falls back to the default, and the one-argument form
        // gives false for null.
        assertTrue(CouchTyper.toBoolean("Yes", false));
        assertFalse(CouchTyper.toBoolean(0.0, true));
        assertTrue(CouchTyper.toBoolean("maybe", true));
        assertFalse(CouchTyper.toBoolean(null));
    }

    @Test
    public void containersAreNeverNullExceptToNullableMap() {
        // A non-map gives an empty map from toMap but null from toNullableMap; toList also accepts
        // a Java array and keeps its order.
        assertTrue(CouchTyper.toMap("not a map").isEmpty());
        assertNull(CouchTyper.toNullableMap("not a map"));
        assertEquals(Arrays.asList("image", "video"), CouchTyper.toList(new String[]{"image", "video"}));
    }

    @Test
    public void toListWithoutNullsKeepsOnlyTheMapRowsOfAShowResult() {
        // Of the three entries only the map survives: the null and the plain string are both
        // dropped, so the result holds one row.
        Map<String, Object> row = Collections.singletonMap("_id", (Object) "doc1");
        Map<String, Object> show = new LinkedHashMap<>();
        show.put("a", row);
        show.put("b", null);
        show.put("c", "plain value");

        List<Map<String, Object>> rows = CouchTyper.toListWithoutNulls(show);

        assertEquals(Collections.singletonList(row), rows);
    }
}
