package com.prirero.android.lock.event.data;

import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.data.LockProperties;

/**
 * Storage of the event lock: the code in the event's settings store, the rules in its settings
 * document.
 */
public interface LockDataServiceApi {

    LockData getLockData();

    LockProperties getLockSettingsData();

    void saveLockData(LockData lockData, LockDataServiceCallback<LockData> callback);

    interface LockDataServiceCallback<T> {
        void onSaved();
    }
}
