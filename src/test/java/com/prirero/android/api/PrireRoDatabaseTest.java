package com.prirero.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.couchbase.lite.Document;
import com.couchbase.lite.UnsavedRevision;
import com.palominolabs.http.url.UrlBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A database of a local PrireRoServer: documents and attachments in the device's Couchbase Lite store. */
@RunWith(RobolectricTestRunner.class)
public class PrireRoDatabaseTest {

    private static PrireRoDatabase openLocal(String name) throws Exception {
        PrireRoServer server = new PrireRoServer(PrireRoApi.LOCAL_SCHEME, PrireRoApi.LOCAL_HOST, PrireRoApi.LOCAL_PORT,
                Collections.<String, String>emptyMap());
        return server.openLocalDatabase(name, true);
    }

    @Test
    public void createdDocumentGetsIdAndRevisionAndReadsBack() throws Exception {
        PrireRoDatabase db = openLocal("event_save_test");
        PrireRoDocument document = new PrireRoDocument();
        document.setId("db_corrupted_p1_1");

        db.create(document);
        Map<String, Object> comment = new HashMap<>();
        comment.put("comment", "Great talk");
        String commentId = db.create(comment);

        assertNotNull(document.getRevision());
        assertEquals(document.getRevision(), db.get(PrireRoDocument.class, "db_corrupted_p1_1").getRevision());
        assertEquals("Great talk", db.get(Map.class, commentId).get("comment"));
    }

    @Test
    public void missingDocumentThrowsSoCorruptionChecksFail() throws Exception {
        PrireRoDatabase db = openLocal("event_missing_test");
        try {
            db.get(Map.class, "config");
            fail();
        } catch (FileNotFoundException expected) {
            // PrireRoDbCorruptionHandler counts a throwing read as an unusable database.
        }
    }

    @Test
    public void attachmentUrlOfTheDatabaseHostIsReadFromTheStore() throws Exception {
        PrireRoDatabase db = openLocal("event_image_test");
        Document theme = PrireRoServer.couchbaseManager.getExistingDatabase("event_image_test").getDocument("theme");
        theme.putProperties(new HashMap<String, Object>());
        UnsavedRevision revision = theme.createRevision();
        revision.setAttachment("phone/logo.png", "image/png", new ByteArrayInputStream("PNG".getBytes(StandardCharsets.UTF_8)));
        revision.save();

        // As ImageStreamFetcher does for image URLs on the event database's host.
        URL url = new URL(db.getUrlBuilder().toUrlString() + "/theme/phone/logo.png");
        assertEquals(db.getHost(), url.getHost());
        try (InputStream in = db.getStream(UrlBuilder.fromUrl(url), "GET", null, null)) {
            assertEquals("PNG", new String(readAll(in), StandardCharsets.UTF_8));
        }
        try (InputStream in = db.getAttachment("theme", "phone/logo.png")) {
            assertEquals(3, readAll(in).length);
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void viewOfADesignDocumentAnswersItsKeyRangeInKeyOrderAndShowsPickFields() throws Exception {
        PrireRoDatabase db = openLocal("event_view_test");
        db.create(json("{'_id':'_design/content','views':{'blocks':{'where':{'type':'block'},'key':['screen','order']}},"
                + "'shows':{'person':{'fields':['fname']}}}"));
        db.create(json("{'_id':'b2','type':'block','screen':'home','order':2}"));
        db.create(json("{'_id':'b1','type':'block','screen':'home','order':1}"));
        db.create(json("{'_id':'m1','type':'block','screen':'more','order':1}"));
        db.create(json("{'_id':'p1','type':'person','fname':'Ana','lname':'Lima'}"));
        com.prirero.android.models.DataSource source = com.prirero.android.utils.ObjectMapperFactory.getObjectMapper()
                .convertValue(json("{'view':'content/blocks','params':{'startkey':['home'],'endkey':['home',{}]}}"),
                        com.prirero.android.models.DataSource.class);

        java.util.List<Map<String, Object>> rows = new com.prirero.android.couchbase.PrireRoRepositorySupport(db, source)
                .queryRaw(new com.fasterxml.jackson.core.type.TypeReference<java.util.List<Map<String, Object>>>() { });

        assertEquals("b1", rows.get(0).get("_id"));
        assertEquals("b2", rows.get(1).get("_id"));
        assertEquals(2, rows.size());
        InputStream show = db.getStream(db.getUrlBuilder().pathSegments("_design", "content", "_show", "person", "p1"),
                "GET", null, null);
        assertEquals(Collections.singletonMap("fname", "Ana"), com.prirero.android.utils.ObjectMapperFactory.getObjectMapper().readValue(show, Map.class));
        try {
            db.getStream(db.getUrlBuilder().pathSegments("_design", "other", "_view", "blocks"), "GET", null, null);
            fail();
        } catch (FileNotFoundException expected) {
            // A missing design document is a missing resource, as on a remote node.
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> json(String text) throws Exception {
        return com.prirero.android.utils.ObjectMapperFactory.getObjectMapper().readValue(text.replace('\'', '"'), Map.class);
    }
}
