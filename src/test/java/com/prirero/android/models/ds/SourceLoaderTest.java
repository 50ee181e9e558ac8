/*
 * Activates event E7 and loads data sources through SourceLoader, collecting whatever each
 * delivers in a list that await polls. Sources are written as single-quoted JSON and turned into
 * DataSource objects by ds. One test reads a raw document by id; the other subscribes to a typed
 * load that errors and checks the error it carries.
 */
package com.prirero.android.models.ds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.dto.EventInfo;
import com.prirero.android.models.DataSource;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Data sources of the active event's database reach their consumers on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class SourceLoaderTest {

    /**
     * Filled by the callbacks; each test expects exactly one item, either a row list or an error.
     */
    private final List<Object> delivered = new ArrayList<>();
    private PrireRoEvent event;

    @Before
    public void activateEvent() throws Exception {
        EventInfo info = new EventInfo();
        info.setEventId("E7");
        info.setPersonId("P7");
        info.setAuthenticationKey("key-P7");
        info.setAppManifest(ObjectMapperFactory.getObjectMapper().readValue("{}", PrireRoEvent.EventManifest.class));
        event = new PrireRoEvent("CODE-E7", "https://node.example", info);
        // The event is added to the me document and made active, and the loaders below run against
        // it.
        MeDoc.getMeDocSync().addEvent(event);
        PrireRoApplication.getInstance().setActiveEvent(event);
    }

    private static DataSource ds(String json) throws Exception {
        return ObjectMapperFactory.getObjectMapper().readValue(json.replace('\'', '"'), DataSource.class);
    }

    private void await() throws InterruptedException {
        // Waits up to 500 rounds of main-looper idle plus 10 ms for the first delivery, then
        // requires exactly one, so a second delivery arriving in time would also fail.
        for (int i = 0; i < 500 && delivered.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, delivered.size());
    }

    @Test
    public void rawDocumentSourceDeliversTheDocumentAsOneRow() throws Exception {
        Map<String, Object> doc = new HashMap<>();
        doc.put("_id", "welcome");
        doc.put("title", "Hello");
        // Writes the document into the event database that the raw source reads.
        event.getEventDatabase().create(doc);

        // raw_document true with a doc_id returns that document itself, wrapped as a one-row list;
        // nav1 is the name passed along with the source.
        SourceLoader.forDataSource(ds("{'raw_document':true,'doc_id':'welcome'}"), "nav1")
                .loadSource(rows -> delivered.add(rows));

        await();
        List<?> rows = (List<?>) delivered.get(0);
        assertEquals(1, rows.size());
        assertEquals("Hello", ((Map<?, ?>) rows.get(0)).get("title"));
    }

    @Test
    public void failedLoadKeepsItsErrorTypeAndNamesTheDocument() throws Exception {
        // A typed load needs a show or a view; this source has neither.
        SourceLoader.forDataSource(ds("{'doc_id':'welcome'}"), "nav1")
                .load(new TypeReference<List<Map<String, Object>>>() {
                })
                .subscribe(delivered::add, delivered::add);

        await();
        Throwable error = (Throwable) delivered.get(0);
        assertTrue(error instanceof IllegalArgumentException);
        // The suppressed exception's message names nav1 in quotes, tying the failure to its
        // source.
        assertTrue(error.getSuppressed()[0].getMessage().contains("'nav1'"));
    }
}
