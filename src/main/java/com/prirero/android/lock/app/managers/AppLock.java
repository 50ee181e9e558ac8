package com.prirero.android.lock.app.managers;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.intents.ResetAppLockIntent;
import com.prirero.android.lock.app.data.AppLockDataRepository;
import com.prirero.android.lock.data.LockCommand;
import com.prirero.android.lock.data.LockProperties;

/**
 * The app-wide lock: its settings, its state and the screens it shows.
 */
public interface AppLock {

    void fetchLockCommand(@NonNull LockCommand command, @NonNull FragmentManager fragmentManager);

    /**
     * Throws while the properties are not loaded (see {@link #init()}).
     */
    @NonNull
    LockProperties getProperties();

    /**
     * Loads and keeps the lock properties; must run once at start.
     */
    void init();

    boolean isLockEnabled();

    /**
     * Whether the user has set a code.
     */
    boolean isLockSet();

    boolean isLockVisible(FragmentManager fragmentManager);

    void loadLockProperties(AppLockDataRepository.LoadLockPropertiesCallback callback);

    void registerSetLockDismissedListener(@NonNull SetLockDismissedListener setLockDismissedListener);

    void resetLockCode(@NonNull ResetAppLockIntent resetIntent, @NonNull FragmentManager fragmentManager);

    /**
     * Told by the lock screens when they go away.
     */
    interface LockListener {
        void onSetLockDismissed(@NonNull PrireRoActivity activity);

        void onLockDismissed(@NonNull PrireRoActivity activity);
    }

    /**
     * Told once, when the set-lock screen goes away.
     */
    interface SetLockDismissedListener {
        void onSetLockDismissed();
    }
}
