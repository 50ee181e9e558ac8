/*
 * Checks a deferred holder from both sides. A callback registered while the holder is empty must
 * be delivered once after the value is set, and reading the value before it is set must throw. The
 * first test polls for up to five seconds and idles the main looper each round, because delivery
 * goes through the main thread.
 */
package com.pspdfkit.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The deferred holder: callbacks wait for the object; asking for it too early fails. */
@RunWith(RobolectricTestRunner.class)
public class LazyHolderTest {

    @Test
    public void callbackSubscribedBeforeTheObjectRunsOnTheMainThreadOnceItIsSet() throws Exception {
        LazyHolder<String> holder = new LazyHolder<>();
        List<String> received = new ArrayList<>();
        // Nothing is delivered at subscription time, since no object has been set yet.
        holder.subscribe(received::add);
        assertTrue(received.isEmpty());

        holder.setLazyObject("document");
        // Sleeping gives the setter's work time to post to the main looper, and idling runs what
        // was posted; the loop stops once a value arrives or five seconds pass.
        long end = System.currentTimeMillis() + 5000;
        while (received.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one delivery is expected for one subscribe and one set.
        assertEquals(1, received.size());
        assertEquals("document", received.get(0));
    }

    @Test(expected = IllegalStateException.class)
    public void getOrThrowBeforeTheObjectIsSetFails() {
        new LazyHolder<String>().getOrThrow();
    }
}
