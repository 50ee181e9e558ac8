package com.prirero.android.lock.event.data;

import androidx.annotation.NonNull;

import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.data.LockProperties;

/**
 * The event lock's code and rules.
 */
public interface LockDataRepository {

    LockProperties getSettings();

    /**
     * Null when no code is set.
     */
    LockData getUserData();

    /**
     * The next read goes to the storage again.
     */
    void refreshData();

    void saveUserData(@NonNull LockData lockData, @NonNull SaveLockDataCallback saveLockDataCallback);

    interface SaveLockDataCallback {
        void onLockDataSaved();
    }
}
