/*
 * Tests two NetworkHelper checks: which request URLs receive an event's Authorization header, and
 * which host strings count as local addresses.
 */
package com.prirero.android.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NetworkHelperTest {

    /**
     * Builds the event from JSON through the app's shared mapper, so the test needs no setters for
     * its ids, key and node URL.
     */
    private static PrireRoEvent event() throws Exception {
        // unknown keys are ignored by the app's mapper
        return ObjectMapperFactory.getObjectMapper().readValue("{\"eid\":\"e1\",\"pid\":\"p1\",\"auth_key\":\"secret\","
                + "\"node_url\":\"https://node.example.com\",\"not_known\":1}", PrireRoEvent.class);
    }

    @Test
    public void authHeadersGoOnlyToTheEventsOwnNode() throws Exception {
        PrireRoEvent event = event();

        // The request still matches the event's node with a path and query appended. Another host,
        // or a null event, gets an empty map rather than null.
        assertEquals(Collections.singletonMap("Authorization", "Basic cDE6c2VjcmV0"),
                NetworkHelper.getServerAuthHeaders("https://node.example.com/api/v1/me?x=1", event));
        assertTrue(NetworkHelper.getServerAuthHeaders("https://other.example.org/api", event).isEmpty());
        assertTrue(NetworkHelper.getServerAuthHeaders("https://node.example.com/api", null).isEmpty());
    }

    @Test
    public void onlyLiteralLoopbackAndPrivateAddressesAreLocal() {
        // Loopback, a 192.168 private address and the name localhost count as local; a public
        // address and an ordinary host name do not.
        assertTrue(NetworkHelper.isLocalIpAddress("127.0.0.1"));
        assertTrue(NetworkHelper.isLocalIpAddress("192.168.1.20"));
        assertTrue(NetworkHelper.isLocalIpAddress("localhost"));
        assertFalse(NetworkHelper.isLocalIpAddress("8.8.8.8"));
        assertFalse(NetworkHelper.isLocalIpAddress("node.example.com"));
    }
}
