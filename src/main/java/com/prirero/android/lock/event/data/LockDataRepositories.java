/*
 * Static factory that keeps no state; each call returns a new InDbLockRepository over the given
 * service, so instances are never shared between callers.
 */
package com.prirero.android.lock.event.data;

import androidx.annotation.NonNull;

public class LockDataRepositories {

    private LockDataRepositories() {}

    public synchronized static LockDataRepository getInSettingsDocEventLockInstance(@NonNull LockDataServiceApi lockDataServiceApi){
        return new InDbLockRepository(lockDataServiceApi);
    }
}
