/*
 * Tests, under Robolectric, how EvvivoArResourcesServiceApi copies the base64 attachments of an AR
 * document from the active event's database into its AR folder. It also checks that ArPresenter
 * reports a document with no attachments as not found. setUp makes a new event active and stores
 * ar-world with four attachments, one of whose names climbs out of the folder. The tests call
 * generateArResources once or twice. They check the typed listing, the files kept when the
 * document is unchanged, and the copy of a file that failed to be written the first time.
 */
package com.prirero.android.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.ar.data.ArResource;
import com.prirero.android.ar.data.ArResourceType;
import com.prirero.android.ar.data.EvvivoArResourcesServiceApi;
import com.prirero.android.ar.data.InExternalDirArResourcesRepository;
import com.prirero.android.ar.show.ArContract;
import com.prirero.android.ar.show.ArPresenter;
import com.prirero.android.dto.EventInfo;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The attachments of an AR document are copied into the AR folder once per revision and listed by
 * type; a document without any is reported to the AR screen as not found.
 */
@RunWith(RobolectricTestRunner.class)
public class ArResourcesRepositoryTest {

    /**
     * Set in setUp and kept so that tests can add documents to its database.
     */
    private PrireRoEvent event;

    @Before
    public void setUp() throws Exception {
        EventInfo info = new EventInfo();
        // A nanoTime suffix gives every test its own event id.
        info.setEventId("E-arres-" + System.nanoTime());
        info.setPersonId("P-arres");
        event = new PrireRoEvent("CODE-ARRES", "https://node.example", info);
        MeDoc.getMeDocSync().addEvent(event);
        PrireRoApplication.getInstance().setActiveEvent(event);

        Map<String, Object> attachments = new HashMap<>();
        attachments.put("index.html", attachment("<html></html>"));
        attachments.put("js/world.js", attachment("var world = {};"));
        attachments.put("marker.png", attachment("png"));
        // A name with a parent-folder step; the first test checks that it is not written next to
        // the AR folder.
        attachments.put("../outside.txt", attachment("nope"));
        Map<String, Object> doc = new HashMap<>();
        doc.put("_id", "ar-world");
        doc.put("_attachments", attachments);
        event.getEventDatabase().create(doc);
    }

    /**
     * Builds an inline attachment: a content type plus the UTF-8 bytes encoded as base64 without
     * line breaks.
     */
    private static Map<String, Object> attachment(String content) {
        Map<String, Object> attachment = new HashMap<>();
        attachment.put("content_type", "application/octet-stream");
        attachment.put("data", Base64.encodeToString(content.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        return attachment;
    }

    @Test
    public void worldIsCopiedIntoTheArFolderAndListedByType() throws Exception {
        EvvivoArResourcesServiceApi api = new EvvivoArResourcesServiceApi();
        api.setArResourceDocumentId("ar-world");

        api.generateArResources();

        Map<String, ArResourceType> types = new HashMap<>();
        for (ArResource resource : api.getArResourceList()) {
            // Keyed by bare file name, so js/world.js is counted as world.js.
            types.put(new File(resource.getAbsolutePath()).getName(), resource.getArResourceType());
        }
        assertEquals(ArResourceType.EVVIVO_INDEX_HTML, types.get("index.html"));
        assertEquals(ArResourceType.IMAGE, types.get("marker.png"));
        // Three of the four attachments are listed; ../outside.txt is not.
        assertEquals(3, types.size());
        assertEquals("var world = {};", new String(Files.readAllBytes(new File(api.getArDir(), "js/world.js").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(api.getArDir().getParentFile(), "outside.txt").exists());
    }

    @Test
    public void worldWithoutFilesIsReportedAsNotFound() throws Exception {
        Map<String, Object> empty = new HashMap<>();
        empty.put("_id", "ar-empty");
        event.getEventDatabase().create(empty);
        ArPresenter presenter = new ArPresenter(new InExternalDirArResourcesRepository(new EvvivoArResourcesServiceApi()), new ArContract.View() {
            @Override
            public void showProgressBar() {
            }

            @Override
            public void hideProgressBar() {
            }

            @Override
            public void showError(String errorMessage) {
            }
        });
        BlockingQueue<String> errors = new LinkedBlockingQueue<>();

        // The answer may come on another thread, so both callbacks put into a blocking queue
        // polled for up to five seconds. A successful load would add its list instead and fail the
        // comparison.
        presenter.loadArResources("ar-empty", new ArContract.LoadArResourcesCallback() {
            @Override
            public void onArResourcesLoaded(List<ArResource> arResourceList) {
                errors.add("loaded " + arResourceList);
            }

            @Override
            public void onArResourcesError(String message) {
                errors.add(message);
            }
        });

        assertEquals("Not able to find any AR resource", errors.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void sameRevisionKeepsTheCopiedFiles() throws Exception {
        EvvivoArResourcesServiceApi api = new EvvivoArResourcesServiceApi();
        api.setArResourceDocumentId("ar-world");
        api.generateArResources();
        File index = new File(api.getArDir(), "index.html");
        // Overwrites the copied index.html so the next load shows whether it rewrites the file.
        try (FileWriter writer = new FileWriter(index)) {
            writer.write("kept");
        }

        // The document's revision is unchanged, so the edited file must survive this second load.
        api.generateArResources();

        assertEquals(index.getParentFile(), api.getArDir());
        assertTrue(new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8).equals("kept"));
    }

    @Test
    public void aFileThatFailedToCopyIsCopiedOnTheNextLoad() throws Exception {
        EvvivoArResourcesServiceApi api = new EvvivoArResourcesServiceApi();
        api.setArResourceDocumentId("ar-world");
        // The AR folder must exist before a folder can be made inside it.
        api.createArDirIfNotExist();
        // A folder of the same name keeps the file from being written.
        assertTrue(new File(api.getArDir(), "marker.png").mkdirs());
        api.generateArResources();
        // delete succeeds because the blocking folder is empty.
        assertTrue(new File(api.getArDir(), "marker.png").delete());

        // The second load must now write marker.png, which the first load could not.
        api.generateArResources();

        assertEquals("png", new String(Files.readAllBytes(new File(api.getArDir(), "marker.png").toPath()), StandardCharsets.UTF_8));
    }
}
