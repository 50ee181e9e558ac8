package com.prirero.android.lock.app.managers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.lock.app.data.ResetAppCodeInfo;

/**
 * Keeps, across starts, the pending app-lock reset token and the wrong codes left before the
 * recovery mail is forced.
 */
public class ResetAppDataManager {

    private static final String PREFERENCES = "app_lock_reset";
    private static final String KEY_RESET_INFO = "reset_info";
    private static final String KEY_LEFT_ATTEMPTS = "left_attempts";
    private static final int NOT_FOUND = -1;

    private static ResetAppDataManager instance;

    public static synchronized ResetAppDataManager getInstance() {
        if (instance == null) {
            instance = new ResetAppDataManager();
        }
        return instance;
    }

    @VisibleForTesting
    public static synchronized void setInstance(ResetAppDataManager manager) {
        instance = manager;
    }

    private SharedPreferences preferences() {
        return PrireRoApplication.getInstance().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * True when no reset token is pending.
     */
    public boolean isEmpty() {
        return preferences().getString(KEY_RESET_INFO, null) == null;
    }

    /**
     * The pending reset, or null.
     */
    @Nullable
    public ResetAppCodeInfo getResetAppCodeInfo() {
        String stored = preferences().getString(KEY_RESET_INFO, null);
        return stored == null ? null : new ResetAppCodeInfo(stored);
    }

    /**
     * Forgets the pending reset token.
     */
    public void clear() {
        preferences().edit().remove(KEY_RESET_INFO).apply();
    }

    /**
     * Makes a new reset token for the active event and keeps it; an older one is replaced.
     */
    @NonNull
    public ResetAppCodeInfo generateAndSaveToken() {
        ResetAppCodeInfo info = new ResetAppCodeInfo();
        preferences().edit().putString(KEY_RESET_INFO, info.toString()).apply();
        return info;
    }

    /**
     * Forgets the count, so the lock's maximum applies again.
     */
    public void resetLeftAttempts() {
        preferences().edit().remove(KEY_LEFT_ATTEMPTS).apply();
    }

    public void saveNumOfLeftAttempts(int leftAttempts) {
        preferences().edit().putInt(KEY_LEFT_ATTEMPTS, leftAttempts).apply();
    }

    /**
     * -1 when no count is kept.
     */
    public int getNumOfLeftAttempts() {
        return preferences().getInt(KEY_LEFT_ATTEMPTS, NOT_FOUND);
    }
}
