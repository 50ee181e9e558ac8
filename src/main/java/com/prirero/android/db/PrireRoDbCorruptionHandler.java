/*
 * Reacts to a corrupted SQLCipher database. It reports the corruption, finds the event that owns
 * the database file, and then probes the database by writing one new document and reading every
 * mandatory document. If the probe throws, the database is closed and the event is removed; when
 * removal succeeds, the event is marked for a fresh initial load and synced again. The probe also
 * throws once a per-name counter passes three corruptions. That counter map is static, so counts
 * are shared by all handler instances and last for the life of the process.
 */
package com.prirero.android.db;

import android.util.Log;

import androidx.annotation.Nullable;

import com.annimon.stream.Stream;
import com.couchbase.lite.spotme.DbCorruptionHandler;
import com.couchbase.lite.support.FileDirUtils;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.PrireRoDocument;
import com.prirero.android.fragments.sync.SyncFragment;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.prirero.android.metadata.DocsId;
import com.prirero.android.tasks.RemoveEventTask;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import org.joda.time.DateTime;

/**
 * Handles DB corruption: verifies that the corrupted DB can still be written and read, and otherwise removes
 * the event and reloads it.
 */
public class PrireRoDbCorruptionHandler implements DbCorruptionHandler<SQLiteDatabase> {
    private static final String TAG = PrireRoDbCorruptionHandler.class.getSimpleName();
    /**
     * The first three corruptions of a name are stored as counts 1, 2 and 3. On the fourth, 3 + 1
     * = 4 > 3, so verification throws and the event is removed.
     */
    private static final int MAX_ALLOWED_CORRUPTIONS = 3;

    /**
     * Keyed by database name and written only inside the class-synchronized
     * verifyCorruptionsNumber. Entries are never removed.
     */
    private static final HashMap<String, Integer> occurredCorruptions = new HashMap<>();

    /**
     * Closes only an open handle. Any exception from close is logged and dropped, so onCorruption
     * carries on and the removal task still starts.
     */
    private void closeDb(final SQLiteDatabase db) {
        if (db.isOpen()) {
            try {
                // Swallowing any possible exceptions happening here.
                db.close();
            } catch (Exception e) {
                PrireRoLog.e(TAG, "Unable to close corrupted database. Ignoring.", e);
            }
        }
    }

    private PrireRoDatabase getDeviceDatabase(final PrireRoEvent event) {
        return event.getDeviceDatabase();
    }

    /**
     * A name never seen before counts as 0.
     */
    private static int getPreviouslyOccurredCorruptions(final String dbName) {
        if (occurredCorruptions.containsKey(dbName)) {
            return occurredCorruptions.get(dbName);
        }
        return 0;
    }

    /**
     * Reports the count as it stood before this corruption, because onCorruption calls this before
     * verifyCorruption increments it. The report gets an unmodifiable view of the properties.
     */
    private void logAndReportCorruption(final String dbName, final boolean wasDbOpen) {
        final Map<String, Object> reportProps = new HashMap<>();
        reportProps.put("db_name", dbName);
        reportProps.put("db_open", wasDbOpen);
        reportProps.put("previous_corruptions", getPreviouslyOccurredCorruptions(dbName));
        Log.e(TAG, "DB is corrupted: " + reportProps);
        final Exception e = new IllegalStateException("DB is corrupted");
        ReportingUtils.logHandledException(e, Collections.unmodifiableMap(reportProps));
    }

    /**
     * Clears the initial-load flag so the event is loaded again. The Boolean is the removal task's
     * result, and the sync fragment is started only when it is true.
     */
    private void restoreEvent(final PrireRoEvent event, final Boolean result) {
        event.setInitialLoadCompleted(false);
        // Refresh the list of events
        MeDoc.getAndSaveAsync();
        if (result) {
            SyncFragment.startSyncFragmentWithPendingEvent(event);
        }
    }

    /**
     * Returns the previous value from HashMap.put, which the caller ignores.
     */
    private static Integer setPreviouslyOccurredCorruptions(final String dbName, final int numOfAttempts) {
        return occurredCorruptions.put(dbName, numOfAttempts);
    }

    /**
     * The count check runs first, so a name over the limit is rejected before the database is
     * touched. Next it creates an empty document whose id joins the activated person's id and the
     * current epoch millis. Then it reads each mandatory document and discards what it reads. Any
     * exception from these steps reaches onCorruption and triggers removal.
     */
    private void verifyCorruption(final PrireRoEvent event) throws IOException, RuntimeException {
        final PrireRoDatabase localDb = getDeviceDatabase(event);
        final String dbName = localDb.getDatabaseName();

        verifyCorruptionsNumber(dbName);
        PrireRoDocument allTypesDbDoc = new PrireRoDocument();
        final String docId = "db_corrupted_" + event.getActivatedPerson().getId() + "_" + DateTime.now().getMillis();
        allTypesDbDoc.setId(docId);
        localDb.create(allTypesDbDoc);
        PrireRoLog.i(TAG, "SUCCESSFUL write to corrupted DB: " + dbName + ", doc _id: " + allTypesDbDoc.getId());
        for (final String mandatoryDocId : DocsId.getMandatoryDocs(event)) {
            PrireRoLog.d(TAG, "Checking mandatory doc: " + mandatoryDocId);
            //noinspection unused
            final Map data = localDb.get(Map.class, mandatoryDocId);
        }
        PrireRoLog.e(TAG, "SUCCESSFULLY read from mandatory docs from DB.");
    }

    /**
     * Static and synchronized, so the read-increment-write on the shared map happens as one step
     * across threads. Once the stored count is 3, the count is never raised again, so every later
     * corruption of that name throws.
     */
    private static synchronized void verifyCorruptionsNumber(final String dbName) throws RuntimeException {
        final int previouslyOccurredCorruptions = getPreviouslyOccurredCorruptions(dbName);
        final int numberOfTheSameCorruptions = previouslyOccurredCorruptions + 1;
        if (numberOfTheSameCorruptions > MAX_ALLOWED_CORRUPTIONS) {
            throw new RuntimeException(dbName + " is constantly corrupted");
        } else {
            setPreviouslyOccurredCorruptions(dbName, numberOfTheSameCorruptions);
        }
    }

    /**
     * Returns the active event when its local database name matches. Otherwise it returns the
     * first event in the cached me-document whose name matches, or null if none does.
     */
    @Nullable
    public PrireRoEvent getCorruptedEvent(final String eventDbName) throws IllegalStateException {
        final PrireRoEvent activeEvent = PrireRoApplication.getInstance().getActiveEvent();
        final String activeEventDbName = PrireRoApi.getEventLocalDatabaseName(activeEvent);
        if (!eventDbName.equals(activeEventDbName)) {
            return Stream.of(MeDoc.getCachedMeDocument().getEvents().values())
                    .filter(event -> eventDbName.equals(PrireRoApi.getEventLocalDatabaseName(event)))
                    .findFirst().orElse(null);
        } else {
            return activeEvent;
        }
    }

    @Override
    public void onCorruption(final SQLiteDatabase db) {
        // The same name, taken from the file path, is used both for the report and for the event
        // lookup.
        final String corruptedDbName = FileDirUtils.getDatabaseNameFromPath(db.getPath());
        logAndReportCorruption(corruptedDbName, db.isOpen());
        final PrireRoEvent corruptedEvent = getCorruptedEvent(corruptedDbName);
        // A database with no matching event is only closed; nothing is removed.
        if (corruptedEvent == null) {
            PrireRoLog.e(TAG, "No matching event found for corrupted db. Silently closing " + corruptedDbName);
            closeDb(db);
            return;
        }
        try {
            // When the probe passes, the database stays open and no further action is taken.
            verifyCorruption(corruptedEvent);
        } catch (Exception e) {
            PrireRoLog.e(TAG, "Failed to read/write from corrupted DB. Reactivating event now.", e);
            closeDb(db);
            // The anonymous subclass restores the event only after removal has finished.
            // super.onSuccess runs first so the base task's handling still happens.
            new RemoveEventTask.RemoveEventAndClearUiTask() {
                @Override
                protected void onSuccess(final Boolean result) {
                    super.onSuccess(result);
                    restoreEvent(corruptedEvent, result);
                }
            }.safelyExecute(corruptedEvent);
        }
    }
}
