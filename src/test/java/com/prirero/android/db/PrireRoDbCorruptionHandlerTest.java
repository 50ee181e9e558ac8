package com.prirero.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.content.SampleEventFixture;
import com.prirero.android.activation.EventActivator;
import com.prirero.android.api.DirectoryService;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.fragments.sync.SyncFragment;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.RandomAccessFile;
import java.util.concurrent.Callable;

import localserver.LocalServer;

/**
 * A corrupted event database that fails the write/read check is removed and the event synced again; a sound one stays.
 * The sync screen opens the home when its sync ends, also after the screen was recreated.
 */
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
    public void aCorruptedEventDatabaseFoundByAScreenIsRemovedAndTheEventSyncedAgain() throws Exception {
        PrireRoEvent event = new EventActivator().activate("DEMALICE1");
        String path = PrireRoApplication.getInstance().getCouchbaseManager()
                .getExistingDatabase(PrireRoApi.getEventLocalDatabaseName(event)).getPath();
        // While the file is sound, the check passes (the event holds its mandatory documents): it stays open.
        android.database.sqlite.SQLiteDatabase sound = android.database.sqlite.SQLiteDatabase.openDatabase(path,
                null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
        new PrireRoDbCorruptionHandler().onCorruption(SQLiteDatabase.from(sound));
        assertTrue(sound.isOpen());
        sound.close();
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            file.write(new byte[4096]);
        }

        // The home screen reads the event's database and meets the corruption.
        SampleEventFixture.appLockCodeSetJustNow();
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();

        // The event is back, active, with its documents pulled again from the node, and its home shows. (A read
        // that reopens the file before the removal deletes it reports it again: it may be activated more than once.)
        waitFor(() -> server.getActivations().size() >= 2 && hasHome(MeDoc.getMeDocSync().getEvent("demo2026", "person-alice"))
                && MeDoc.getMeDocSync().getEvent("demo2026", "person-alice").isInitialLoadCompleted()
                && activity.getSupportFragmentManager().findFragmentById(R.id.activity_container) instanceof NavFragment);
        assertEquals(MeDoc.getMeDocSync().getEvent("demo2026", "person-alice"), PrireRoApplication.getInstance().getActiveEvent());
    }

    @Test
    public void aSyncStillRunningWhenTheScreenIsRecreatedOpensTheHomeOfTheNewScreen() throws Exception {
        PrireRoEvent event = new EventActivator().activate("DEMALICE1");
        SampleEventFixture.appLockCodeSetJustNow();
        ActivityController<PrireRoActivity> controller = Robolectric.buildActivity(PrireRoActivity.class).setup();
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentById(R.id.activity_container) instanceof NavFragment);
        PrireRoActivity activity;
        // The sync reads the device's events first: holding their lock keeps it running until the screen is recreated.
        synchronized (MeDoc.class) {
            SyncFragment.startSyncFragmentWithPendingEvent(event);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.activity_container) instanceof SyncFragment);

            activity = controller.recreate().get();
        }

        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.activity_container) instanceof NavFragment);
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
