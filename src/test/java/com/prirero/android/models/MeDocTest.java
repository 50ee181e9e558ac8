/*
 * Writes events, accounts and a lock code into the me document and reads them back. The first test
 * clears the cached copy between the writes and the read, so the second getMeDocSync gives a new
 * instance. The event helper builds an event with an authentication key and a parsed manifest, and
 * PrireRoEventTest reuses it. Because MeDoc keeps a cached instance, the Before method clears it
 * so each test starts from a fresh read.
 */
package com.prirero.android.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prirero.android.dto.EventInfo;
import com.prirero.android.lock.data.LockData;
import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;

/** The me document keeps the installed events and accounts across a save and a fresh read. */
@RunWith(RobolectricTestRunner.class)
public class MeDocTest {

    @Before
    public void forgetLoadedDocument() {
        // Drops the cached document so an earlier test's instance is not reused.
        MeDoc.clearCache();
    }

    /**
     * Builds an event for eid and pid with activation code CODE-eid, authentication key key-pid
     * and the given manifest JSON; it is package-private so other tests in this package can call
     * it.
     */
    static PrireRoEvent event(String eid, String pid, String manifestJson) throws Exception {
        EventInfo info = new EventInfo();
        info.setEventId(eid);
        info.setPersonId(pid);
        info.setAuthenticationKey("key-" + pid);
        info.setAppManifest(ObjectMapperFactory.getObjectMapper().readValue(manifestJson, PrireRoEvent.EventManifest.class));
        return new PrireRoEvent("CODE-" + eid, "https://node.example", info);
    }

    @Test
    public void savedEventsAndAccountsReadBackAfterReload() throws Exception {
        MeDoc meDoc = MeDoc.getMeDocSync();
        PrireRoEvent event = event("E1", "P1", "{\"bulk_get\":true,\"context\":{\"settings\":{}},\"theme\":\"dark\"}");
        // The online-only flag must survive the round trip, where it is read back through
        // isOnlineOnly.
        event.setReplicateInOnlineOnly(true);
        meDoc.addEvent(event);
        // Same event id with another person gives a second entry, since events are told apart per
        // person.
        meDoc.addEvent(event("E1", "P2", "{}"));
        meDoc.getAccounts().put("a@example.org", new MeDoc.AccountType("a@example.org", "tok"));
        meDoc.storeThirdPartyLoginAccount("sso-user", "https://sso.example/login",
                Collections.singletonMap("tenant", "t1")).blockingAwait();

        // Clearing the cache makes getMeDocSync return a new instance, which assertNotSame
        // confirms, so the checks below look at what was read back, not the first object.
        MeDoc.clearCache();
        MeDoc read = MeDoc.getMeDocSync();

        assertNotSame(meDoc, read);
        PrireRoEvent readEvent = read.getEvent("E1", "P1");
        assertEquals(event, readEvent);
        assertEquals("CODE-E1", readEvent.getActcode());
        assertTrue(readEvent.isOnlineOnly());
        // The manifest's bulk_get true, its context settings object and its absent appscripts each
        // come through the round trip.
        assertEquals(Boolean.TRUE, readEvent.getEventManifest().isBulkGetEnabled());
        assertTrue(readEvent.getEventManifest().getContextSettings() != null);
        assertNull(readEvent.getEventManifest().getAppScripts());
        // Two events share E1, one for P1 and one for P2, and P3 has none.
        assertEquals(2, read.getEventsByEventId("E1").size());
        assertNull(read.getEvent("E1", "P3"));
        assertEquals("tok", read.getAccounts().get("a@example.org").getToken());
        assertEquals("https://sso.example/login", read.getAccounts().get("sso-user").getEndpoint());
        // ActivationPagePresenter iterates the events themselves.
        List<String> codes = Observable.fromIterable(read.getEvents()).map(PrireRoEvent::getActivationCode).toList().blockingGet();
        assertEquals(2, codes.size());
    }

    @Test
    public void lockCodeIsStoredPerEventAndPerson() throws Exception {
        MeDoc meDoc = MeDoc.getMeDocSync();
        PrireRoEvent locked = event("E7", "P1", "{}");
        PrireRoEvent other = event("E7", "P2", "{}");

        // Code 1234 with the fingerprint flag set, stored for E7 under P1 only.
        meDoc.storeLockCode(locked, new LockData("1234", true)).blockingGet();

        LockData read = meDoc.getLockData(locked);
        assertEquals("1234", read.getLockPassword());
        assertTrue(read.useFingerprint());
        // The same event id with another person has no lock data, and a null event also gives null
        // rather than an exception.
        assertNull(meDoc.getLockData(other));
        assertNull(meDoc.getLockData(null));
    }
}
