/*
 * Repository that passes lock settings reads, user lock data reads and saves through to a
 * LockDataServiceApi. Settings are served from cachedLockProperties when that field is set, and
 * refreshData clears it. Saves are forwarded with an adapter between the two callback types.
 */
package com.prirero.android.lock.event.data;

import androidx.annotation.NonNull;

import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.data.LockProperties;

public class InDbLockRepository implements LockDataRepository {
    private LockProperties cachedLockProperties;
    private final LockDataServiceApi lockDataServiceApi;

    public InDbLockRepository(@NonNull LockDataServiceApi lockDataServiceApi) {
        this.lockDataServiceApi = lockDataServiceApi;
    }

    @Override
    public LockProperties getSettings() {
        // With no cached value, this falls back to the service, which reads the active event's
        // settings again on each call.
        return (cachedLockProperties == null) ?
                lockDataServiceApi.getLockSettingsData() :
                cachedLockProperties;
    }

    @Override
    public LockData getUserData() {
        return lockDataServiceApi.getLockData();
    }

    @Override
    public void refreshData() {
        cachedLockProperties = null;
    }

    @Override
    public void saveUserData(@NonNull LockData lockData,
                             final @NonNull SaveLockDataCallback saveLockDataCallback) {

        // The @NonNull annotation is not enforced at runtime, so a null argument is rejected here
        // with an unchecked exception.
        if (lockData == null) {
            throw new RuntimeException();
        }

        // The repository callback fires only when the service reports a successful save.
        lockDataServiceApi.saveLockData(lockData, new LockDataServiceApi.LockDataServiceCallback<LockData>() {
            @Override
            public void onSaved() {
                saveLockDataCallback.onLockDataSaved();
            }
        });
    }

}
