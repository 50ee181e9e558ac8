package com.prirero.android.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyValueDbTest {

    @Test
    public void valuePutByOneInstanceIsReadByANewInstanceOfTheSameName() throws Exception {
        new KeyValueDb("event-1").put("pending", new String[]{"a", "b"});
        new KeyValueDb("event-1").put("title", "Summit");

        KeyValueDb reopened = new KeyValueDb("event-1");
        assertEquals("Summit", reopened.get("title"));
        assertArrayEquals(new String[]{"a", "b"}, reopened.getArray("pending", String.class));
        // A missing key reads as null, which LiveAppScriptStrategy takes as "no pending doc yet".
        assertNull(reopened.get("missing", String.class));
    }

    @Test
    public void aValueIsRemovedByTheKeyItWasPutUnder() throws Exception {
        KeyValueDb db = new KeyValueDb("event-3");
        db.put("key", "one");

        db.remove("key");

        assertNull(new KeyValueDb("event-3").get("key"));
    }

    @Test
    public void deleteAllRemovesOnlyTheKeysOfItsOwnName() throws Exception {
        KeyValueDb first = new KeyValueDb("event-2");
        KeyValueDb other = new KeyValueDb("event-22");
        first.put("key", "one");
        other.put("key", "two");

        first.deleteAll();

        assertNull(new KeyValueDb("event-2").get("key"));
        assertEquals("two", new KeyValueDb("event-22").get("key"));
    }
}
