/*
 * Stores the user's lock code and fingerprint choice in private SharedPreferences, and builds the
 * lock rules from build resources. getSettings puts each resource value under a named key. The
 * shared ObjectMapper then converts that map into an EventLockSetting, which is wrapped in
 * LockProperties. Each callback runs on the calling thread before its method returns.
 */
package com.prirero.android.lock.app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.data.LockProperties;
import com.prirero.android.models.SettingsDocument;
import com.prirero.android.utils.ObjectMapperFactory;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app lock's code is kept in the app's private preferences; its rules are the app's own lock
 * setting (resources of the build, values/lock_values.xml).
 */
public class PreferencesAppLockRepository implements AppLockDataRepository {

    static final String PREFERENCES = "app_lock";
    private static final String KEY_CODE = "code";
    private static final String KEY_FINGERPRINT = "fingerprint";

    private final Context context;

    public PreferencesAppLockRepository(@NonNull Context context) {
        this.context = context;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public LockData getUserData() {
        String code = preferences().getString(KEY_CODE, null);
        // A missing code means no lock is set, so null is returned rather than a LockData; the
        // fingerprint flag defaults to false when absent.
        if (code == null) {
            return null;
        }
        return new LockData(code, preferences().getBoolean(KEY_FINGERPRINT, false));
    }

    @Override
    public void getSettings(@NonNull LoadLockPropertiesCallback callback) {
        Resources resources = context.getResources();
        // The keys must match the property names the mapper binds on EventLockSetting, because the
        // conversion goes by name.
        Map<String, Object> setting = new LinkedHashMap<>();
        setting.put("enabled", resources.getBoolean(R.bool.app_lock_enabled));
        setting.put("expiration_minutes", resources.getInteger(R.integer.app_lock_expiration_minutes));
        setting.put("max_attempts", resources.getInteger(R.integer.app_lock_max_attempts));
        setting.put("fingerprint_allowed", resources.getBoolean(R.bool.app_lock_fingerprint_allowed));
        setting.put("min_length", resources.getInteger(R.integer.app_lock_min_length));
        setting.put("type", resources.getString(R.string.app_lock_type));
        callback.onPropertiesLoaded(new LockProperties(ObjectMapperFactory.getObjectMapper()
                .convertValue(setting, SettingsDocument.EventLockSetting.class)));
    }

    @Override
    public void saveUserData(@NonNull LockData lockData, @NonNull SaveLockDataCallback callback) {
        // apply updates the in-memory values at once, so getUserData called right after already
        // sees the new code.
        preferences().edit()
                .putString(KEY_CODE, lockData.getLockPassword())
                .putBoolean(KEY_FINGERPRINT, lockData.useFingerprint())
                .apply();
        // Called immediately on the caller's thread, not after the disk write finishes.
        callback.onLockDataSaved();
    }

    /**
     * The repository of the running app.
     */
    static PreferencesAppLockRepository ofApplication() {
        // The application context is used, so the repository holds no activity.
        return new PreferencesAppLockRepository(PrireRoApplication.getInstance());
    }
}
