package com.prirero.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.couchbase.lite.Manager;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.activation.EventActivator;
import com.prirero.android.api.DirectoryService;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.Callable;

import localserver.LocalServer;

/** A corrupted event database that fails the write/read check is removed and the event synced again. */
@RunWith(RobolectricTestRunner.class)
public class PrireRoDbCorruptionHandlerTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        server.start();
        DirectoryService.setCustomDsUrl(server.getDirectoryServiceUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        DirectoryService.setCustomDsUrl(null);
    }

    @Test
    public void aCorruptedEventDatabaseIsRemovedAndTheEventSyncedAgain() throws Exception {
        PrireRoEvent event = new EventActivator().activate("DEMALICE1");
        Manager manager = PrireRoApplication.getInstance().getCouchbaseManager();
        PrireRoDbCorruptionHandler handler = new PrireRoDbCorruptionHandler();
        manager.setDbCorruptionHandler(handler);
        String path = manager.getExistingDatabase(PrireRoApi.getEventLocalDatabaseName(event)).getPath();
        android.database.sqlite.SQLiteDatabase corrupted = android.database.sqlite.SQLiteDatabase.openDatabase(path,
                null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);

        // The sample event's database lacks mandatory docs (config, nav_spotman): the check fails.
        handler.onCorruption(SQLiteDatabase.from(corrupted));

        assertFalse(corrupted.isOpen());
        // The event is back, active, with its documents pulled again from the node.
        waitFor(() -> server.getActivations().size() == 2 && hasHome(MeDoc.getMeDocSync().getEvent("demo2026", "person-alice")));
        PrireRoEvent restored = MeDoc.getMeDocSync().getEvent("demo2026", "person-alice");
        assertTrue(restored.isInitialLoadCompleted());
        assertEquals(restored, PrireRoApplication.getInstance().getActiveEvent());
    }

    /** Read through the application's manager, the one the activation pulls into. */
    private static boolean hasHome(PrireRoEvent event) throws Exception {
        if (event == null) {
            return false;
        }
        com.couchbase.lite.Database database = PrireRoApplication.getInstance().getCouchbaseManager()
                .getExistingDatabase(PrireRoApi.getEventLocalDatabaseName(event));
        return database != null && database.getExistingDocument("nav_home") != null;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
