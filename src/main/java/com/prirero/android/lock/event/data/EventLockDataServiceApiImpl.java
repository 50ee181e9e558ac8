/*
 * Supplies event lock data for the active event. It reads the stored lock code from the cached
 * user document, builds lock properties from the event's settings document, and stores a new lock
 * code asynchronously. Each method looks up the active event from the application singleton when
 * it is called, and nothing is kept between calls.
 */
package com.prirero.android.lock.event.data;

import androidx.annotation.Nullable;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.data.LockProperties;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.tasks.LocalDbTask;
import com.prirero.android.utils.PrireRoLog;

public class EventLockDataServiceApiImpl implements LockDataServiceApi {

    private static final String TAG = EventLockDataServiceApiImpl.class.getSimpleName();

    @Nullable
    @Override
    public LockData getLockData() {

        // A LocalDbException from the cached document lookup is logged and turned into a null
        // return, so callers must handle a missing result.
        try {
            PrireRoEvent spotMeevent = PrireRoApplication.getInstance().getActiveEvent();
            return MeDoc.getCachedMeDocument().getLockData(spotMeevent);
        } catch (LocalDbTask.LocalDbException ex) {
            PrireRoLog.e(TAG, ex.getMessage());
        }

        return null;
    }

    @Override
    public LockProperties getLockSettingsData() {
        PrireRoEvent prireRoEvent = PrireRoApplication.getInstance().getActiveEvent();

        if (prireRoEvent == null) {
            throw new RuntimeException("PrireRoEvent is NULL!");
        }

        LockProperties lockProperties = new LockProperties(prireRoEvent.getSettingsDocument().getEventLockSetting());
        // Every settings read also syncs the event's locked flag with whether the settings enable
        // the lock.
        prireRoEvent.setIsLocked(lockProperties.isLockEnabled());

        return lockProperties;
    }

    @Override
    public void saveLockData(LockData lockData, final LockDataServiceCallback callback) {
        final PrireRoEvent prireRoEvent = PrireRoApplication.getInstance().getActiveEvent();

        // The user document is loaded first and the lock code is then stored with it;
        // callback.onSaved runs only when the store succeeds, and a failure at either stage is
        // only logged, so the callback never hears about errors.
        MeDoc.get().subscribe(meDocument ->
            meDocument.storeLockCode(prireRoEvent, lockData).subscribe(
                document -> callback.onSaved(),
                throwable -> PrireRoLog.e(TAG, throwable.getMessage())
            ),
            throwable -> PrireRoLog.e(TAG, throwable.getMessage())
        );
    }
}
