package com.prirero.android.lock.app.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.data.LockProperties;

/**
 * Where the app lock keeps its code and reads its rules.
 */
public interface AppLockDataRepository {

    /**
     * The code the user set, or null when none is set.
     */
    @Nullable
    LockData getUserData();

    /**
     * Delivers the lock rules on the calling thread.
     */
    void getSettings(@NonNull LoadLockPropertiesCallback callback);

    void saveUserData(@NonNull LockData lockData, @NonNull SaveLockDataCallback callback);

    interface LoadLockPropertiesCallback {
        void onPropertiesLoaded(LockProperties properties);
    }

    interface SaveLockDataCallback {
        void onLockDataSaved();
    }
}
