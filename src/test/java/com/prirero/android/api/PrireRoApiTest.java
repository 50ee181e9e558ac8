package com.prirero.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.prirero.android.dto.EventInfo;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.ReplSettings;
import com.prirero.android.models.ReplStreamType;
import com.prirero.android.models.ReplicationData;
import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Names and URLs of an event's databases and node endpoints. */
@RunWith(RobolectricTestRunner.class)
public class PrireRoApiTest {

    private static PrireRoEvent event(String eid, String pid) {
        EventInfo info = new EventInfo();
        info.setEventId(eid);
        info.setPersonId(pid);
        return new PrireRoEvent("CODE", "https://node.example", info);
    }

    @Test
    public void localDatabaseNameIsPerEventAndPersonInCouchbaseLiteCharacters() {
        PrireRoEvent event = event("Ev.1", "P 2");

        assertEquals("event_ev_1_p_2", PrireRoApi.getEventLocalDatabaseName(event));
        // PrireRoDbCorruptionHandler asks for the active event's name when there is none.
        assertNull(PrireRoApi.getEventLocalDatabaseName(null));
    }

    @Test
    public void upstreamReplicationPushesTheDeviceDatabaseIntoTheNodesIncomingOne() throws Exception {
        PrireRoEvent event = event("E1", "P2");
        ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
        ReplSettings settings = mapper.readValue("{\"type\":\"cont\",\"batch_size\":50}", ReplSettings.class);

        Map<?, ?> upstream = mapper.convertValue(
                ReplicationData.forStreamType(settings, ReplStreamType.UPSTREAM, event), Map.class);
        Map<?, ?> personal = mapper.convertValue(
                ReplicationData.forStreamType(settings, ReplStreamType.PERSONAL, event), Map.class);

        assertEquals("event_e1_p2", upstream.get("source"));
        assertEquals("https://node.example/event_e1_incoming", upstream.get("target"));
        assertEquals("https://node.example/event_e1", personal.get("source"));
        assertEquals(50, personal.get("batch_size"));
        assertEquals(true, personal.get("continuous"));
        assertEquals("https://node.example/api/v1/eid/E1/pn/a%2Fb", PrireRoApi.getNotificationUrl(event, "a/b"));
    }
}
