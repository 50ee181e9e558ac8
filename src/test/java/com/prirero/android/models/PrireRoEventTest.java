/*
 * Creates events through MeDocTest.event and checks what each reads from its databases. It covers
 * the settings and event documents stored in the device database, the mandatory document ids the
 * manifest yields, and the database host and names for an online-only event.
 */
package com.prirero.android.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.prirero.android.metadata.DocsId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The event's documents come from its device database; missing ones give defaults. */
@RunWith(RobolectricTestRunner.class)
public class PrireRoEventTest {

    @Test
    public void documentsAreReadFromTheDeviceDatabase() throws Exception {
        PrireRoEvent event = MeDocTest.event("E5", "P5", "{}");
        PrireRoDatabase db = event.getDeviceDatabase();
        Map<String, Object> settings = new HashMap<>();
        settings.put("_id", "settings");
        settings.put("analytics", Collections.singletonMap("mixpanel_token", "tok-5"));
        // Stored under the _id settings, which getSettingsDocument reads back below.
        db.create(settings);
        Map<String, Object> eventDoc = new HashMap<>();
        eventDoc.put("_id", "E5");
        eventDoc.put("parent_event", "E0");
        eventDoc.put("allowed_languages", Arrays.asList("EN", "fr"));
        db.create(eventDoc);

        assertEquals("tok-5", event.getSettingsDocument().getAnalyticsSetting().getMixpanelToken());
        // The settings document has no event_lock entry, so the lock setting reads as disabled.
        assertFalse(event.getSettingsDocument().getEventLockSetting().isEnabled());
        assertEquals(Arrays.asList("EN", "fr"), event.getEventDoc().getAllowedLanguages());
        // The parent is kept with the event, for lookups over all installed events.
        assertEquals("E0", event.getParentEvent());
        // The activated person carries the person id but, with no person document stored, its
        // first name is null; no translation document exists either.
        assertEquals("P5", event.getActivatedPerson().getId());
        assertNull(event.getActivatedPerson().getFName());
        assertNull(event.getTranslationDocument());
    }

    @Test
    public void manifestNamesTheOptionalMandatoryDocuments() throws Exception {
        PrireRoEvent event = MeDocTest.event("E4", "P4",
                "{\"context\":{\"settings\":\"settings\"},\"appscripts\":[\"main\"]}");

        // The fixed ids config, nav_spotman and i18n come first, then the event and person ids,
        // then settings and appscripts, which this manifest's context settings and appscripts
        // entries name.
        assertEquals(Arrays.asList("config", "nav_spotman", "i18n", "E4", "P4", "settings", "appscripts"),
                DocsId.getMandatoryDocs(event));
    }

    @Test
    public void onlineOnlyEventReadsFromTheNodeDatabase() throws Exception {
        PrireRoEvent event = MeDocTest.event("E6", "P6", "{}");
        event.setReplicateInOnlineOnly(true);

        PrireRoDatabase db = event.getEventDatabase();

        // Online-only reads go to the host of the node URL and a database named event_ plus the
        // lower-cased event id. The device database name starts with event_e6_p6, the lower-cased
        // event and person ids.
        assertEquals("node.example", db.getHost());
        assertEquals("event_e6", db.getDatabaseName());
        assertTrue(event.getDeviceDatabase().getDatabaseName().startsWith("event_e6_p6"));
    }
}
