package com.prirero.android.lock.app.handler;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.prirero.android.helpers.TimeHelper;
import com.prirero.android.lock.app.data.AppLockDataRepository;
import com.prirero.android.lock.app.managers.AppLockManager;
import com.prirero.android.lock.data.LockCommand;
import com.prirero.android.lock.data.LockProperties;

/**
 * Class for {@link android.app.Activity} Lifecycle based operations.
 */
public class AppLockHandler implements AppLockCallback {
    /**
     * Label under which TimeHelper records when the last activity stopped; it is read back when
     * deciding whether to show the lock.
     */
    private static final String TIME_HELPER_LABEL = "appLockTime";
    private static final int TIME_HELPER_LABEL_NOT_FOUND = -1;
    private static final int MILLIS_PER_MINUTE = 60000;

    /**
     * Set by a returning result and cleared only in onActivityStopped; while true,
     * onActivityStarted skips the lock check.
     */
    private boolean isOnActivityResult;

    // Private Helper class to create thread safe Singleton instance
    private static class SingletonHelper {
        private static final AppLockHandler INSTANCE = new AppLockHandler();
    }

    public static AppLockHandler getInstance() {
        return SingletonHelper.INSTANCE;
    }

    /**
     * Marks that the activity is returning from a result (OK or CANCELED),
     * so the next start does not show the lock.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode) {
        // Any other result code leaves the flag as it was.
        if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
            isOnActivityResult = true;
        }
    }

    /**
     * Fetch the correct {@link LockCommand}
     *
     * @param fragmentManager {@link FragmentManager} which will be used to show
     *                        the app lock dialog fragment
     */
    private void fetchShowLockCommand(final FragmentManager fragmentManager){
        final AppLockManager appLockManager = AppLockManager.getInstance();
        appLockManager.loadLockProperties(new AppLockDataRepository.LoadLockPropertiesCallback() {
            @Override
            public void onPropertiesLoaded(LockProperties properties) {
                // isLockEnabled is false while the manager's properties are null, which keeps
                // getProperties below from throwing.
                if (appLockManager.isLockEnabled() && appLockManager.isLockSet()) {
                    /*
                     * The lock is shown when no saved time label exists (-1), or when the value
                     * returned for the label exceeds the expiration time (in minutes) converted
                     * to milliseconds.
                     */
                    long timeHelperResponse = TimeHelper.removeTimeLabel(TIME_HELPER_LABEL);
                    // With an expiration time of 5 the threshold is 5 * 60000 = 300000, so a
                    // returned 300001 shows the lock and 300000 does not.
                    if (timeHelperResponse == TIME_HELPER_LABEL_NOT_FOUND
                            || timeHelperResponse > (appLockManager.getProperties().getExpirationTime() * MILLIS_PER_MINUTE)) {
                        appLockManager.fetchLockCommand(LockCommand.SHOW_LOCK, fragmentManager);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityStarted(@NonNull FragmentManager fragmentManager) {
        // The @NonNull annotation is not enforced at runtime, so null is rejected here explicitly.
        if (fragmentManager == null) {
            throw new RuntimeException("FragmentManager cannot be NULL!");
        }

        // Skip the lock when the activity is returning from an activity result
        if (!isOnActivityResult) {
            this.fetchShowLockCommand(fragmentManager);
        }
    }

    @Override
    public void onActivityStopped() {
        // Save the AppLock Helper time to calculate inactivity period
        TimeHelper.saveTimeLabel(TIME_HELPER_LABEL);
        // Cleared after the time is saved, so the next start that follows a real stop checks the
        // lock again.
        isOnActivityResult = false;
    }

    @Override
    public void onMultiWindowModeChanged(@NonNull FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            throw new RuntimeException("FragmentManager cannot be NULL!");
        }
        // Unlike onActivityStarted, this checks the lock even when returning from an activity
        // result.
        this.fetchShowLockCommand(fragmentManager);
    }

    private AppLockHandler() {}
}
