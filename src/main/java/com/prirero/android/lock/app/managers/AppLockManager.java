/*
 * Coordinates app-lock state and screens for the application. Lock properties are loaded from the
 * repository supplied by Injection and cached once init() receives them. That cache lets the
 * manager answer whether the lock is enabled, set or visible. fetchLockCommand turns a command
 * into a set-lock or show-lock dialog tagged "app_lock_fragment", shown once an activity is
 * visible and only if no visible fragment already has that tag. resetLockCode checks a reset
 * intent against stored reset data; on a match it clears that data and puts the set-lock screen in
 * the activity container, otherwise it shows a code-expired toast.
 */
package com.prirero.android.lock.app.managers;

import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.prirero.android.R;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.intents.ResetAppLockIntent;
import com.prirero.android.lock.app.data.AppLockDataRepository;
import com.prirero.android.lock.app.data.Injection;
import com.prirero.android.lock.app.data.ResetAppCodeInfo;
import com.prirero.android.lock.app.set.SetLockFragment;
import com.prirero.android.lock.app.show.ShowLockFragment;
import com.prirero.android.lock.data.LockCommand;
import com.prirero.android.lock.data.LockProperties;

/**
 * Class used to handle App Lock data
 */
public class AppLockManager implements AppLock, AppLock.LockListener {
    /**
     * Translation key looked up through TrHelper for the toast shown when a reset cannot go ahead.
     */
    private static final String CODE_EXPIRED_TEXT = "app_lock.forgot_password.code_expired";

    private PrireRoApplication prireRoApplication;
    private AppLock.SetLockDismissedListener setLockDismissedListener;
    /**
     * Stays null until the callback started by init() delivers properties; getProperties throws
     * and isLockEnabled returns false while it is null.
     */
    private LockProperties appLockProp;

    /**
     * Fires the registered listener at most once, since the reference is cleared after the call; a
     * later dismissal needs a new registration to notify anyone.
     */
    private void callSetLockDismissedListener() {
        if (setLockDismissedListener != null) {
            setLockDismissedListener.onSetLockDismissed();
            setLockDismissedListener = null;
        }
    }

    // Private Helper class to create thread safe Singleton instance
    private static class SingletonHelper {
        private static final AppLockManager INSTANCE = new AppLockManager();
    }

    public static AppLockManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    /**
     * Reads the "disableAppLock" flag from default shared preferences, false when absent; when
     * true, isLockEnabled returns false and fetchLockCommand does nothing.
     */
    private boolean isDisabledInDiagnostic() {
        return PreferenceManager.getDefaultSharedPreferences(prireRoApplication).getBoolean("disableAppLock", false);
    }

    /**
     * Replaces the activity container with the set lock screen
     * once the activity becomes visible.
     */
    private void replaceWithSetLockWhenActivityIsVisible() {
        AppHelper.INSTANCE.onActivityVisible(new AppHelper.OnAppVisibleCallBack() {
            @Override
            public void onAppVisible(FragmentManager fragmentManager) {
                // commitNow applies the replacement at once; the tag is the one isLockVisible
                // searches for.
                fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.fade_in,
                                R.anim.freeze, R.anim.freeze,
                                R.anim.fade_out)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.activity_container, SetLockFragment.newInstance(), "app_lock_fragment")
                        .commitNow();
            }
        });
    }

    /**
     * Screenshots are disabled on the current activity just before the dialog is shown.
     */
    private void showLockDialogIfNotVisible(final FragmentManager fragmentManager, final DialogFragment fragment) {
        if (!this.isLockVisible(fragmentManager)) {
            // The callback supplies the manager of whichever activity is visible at that moment,
            // used when the original manager can no longer show a dialog.
            AppHelper.INSTANCE.onActivityVisible(visibleFragmentManager -> {
                DeviceHelper.disableScreenshot(prireRoApplication.getCurrentActivity());
                // A manager whose activity has gone or saved its state meanwhile gives way to the visible one.
                fragment.show(fragmentManager.isDestroyed() || fragmentManager.isStateSaved()
                        ? visibleFragmentManager : fragmentManager, "app_lock_fragment");
            });
        }
    }

    @Override
    public void fetchLockCommand(@NonNull LockCommand command, @NonNull FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            throw new RuntimeException("FragmentManager is NULL!");
        }

        if (this.isDisabledInDiagnostic()) {
            return;
        }

        // Commands other than these two reach no case and do nothing.
        switch (command) {
            case SHOW_SET_LOCK:
                this.showLockDialogIfNotVisible(fragmentManager, SetLockFragment.newInstance());
                break;

            case SHOW_LOCK:
                this.showLockDialogIfNotVisible(fragmentManager, ShowLockFragment.newInstance());
                break;
        }
    }

    @Override
    public void onSetLockDismissed(@NonNull PrireRoActivity activity) {
        callSetLockDismissedListener();
    }

    @Override
    @NonNull
    public LockProperties getProperties() {
        if (appLockProp == null) {
            throw new RuntimeException("AppLock properties are NULL, did you init AppLockManager ?");
        }
        return this.appLockProp;
    }

    @Override
    public void init() {
        // Loads only when nothing is cached, so repeated calls do not reload; until the callback
        // runs, getProperties still throws.
        if (appLockProp == null) {
            this.loadLockProperties(new AppLockDataRepository.LoadLockPropertiesCallback() {
                @Override
                public void onPropertiesLoaded(LockProperties lockProperties) {
                    appLockProp = lockProperties;
                }
            });
        }
    }

    @Override
    public boolean isLockEnabled() {
        // App Lock can be disabled through the diagnostic preferences.
        return this.appLockProp != null
                && !this.isDisabledInDiagnostic()
                && this.appLockProp.isLockEnabled();
    }

    @Override
    public boolean isLockSet() {
        // A lock counts as set whenever the repository holds user data, whether or not it is
        // enabled.
        return Injection.provideLockDataRepository().getUserData() != null;
    }

    @Override
    public boolean isLockVisible(FragmentManager fragmentManager) {
        // Both dialogs and the set-lock replacement use this tag, so any of them counts as
        // visible.
        Fragment fragment = fragmentManager.findFragmentByTag("app_lock_fragment");
        return fragment != null && fragment.isVisible();
    }

    @Override
    public void loadLockProperties(AppLockDataRepository.LoadLockPropertiesCallback callback) {
        // Asks the repository on every call and does not store the result, unlike init.
        Injection.provideLockDataRepository().getSettings(callback);
    }

    @Override
    public void onLockDismissed(@NonNull PrireRoActivity activity) {

    }

    @Override
    public void registerSetLockDismissedListener(@NonNull AppLock.SetLockDismissedListener setLockDismissedListener) {
        this.setLockDismissedListener = setLockDismissedListener;
    }

    @Override
    public void resetLockCode(@NonNull ResetAppLockIntent resetIntent,
                              @NonNull FragmentManager fragmentManager) {
        if (resetIntent == null) {
            throw new RuntimeException("ResetAppLockIntent is NULL!");
        }

        if (fragmentManager == null) {
            throw new RuntimeException("FragmentManager is NULL!");
        }

        // Example: stored data exists and its brand equals the app branding, but the intent token
        // differs, so the toast shows and the stored data is kept; with no stored data the same
        // toast shows.
        if (!ResetAppDataManager.getInstance().isEmpty()) {
            ResetAppCodeInfo resetAppCodeInfo = ResetAppDataManager.getInstance().getResetAppCodeInfo();

            // The stored branding must match the app branding and the token must match the stored reset token
            if (resetAppCodeInfo.getBrandId().equals(prireRoApplication.getAppBranding())
                    && resetIntent.getToken().equals(resetAppCodeInfo.getResetToken())) {
                // Clearing before the set-lock screen appears means the same token finds no stored
                // data next time and gets the expired toast.
                ResetAppDataManager.getInstance().clear();
                this.replaceWithSetLockWhenActivityIsVisible();
            } else {
                Toast.makeText(prireRoApplication, TrHelper.getInstance().findBundled(CODE_EXPIRED_TEXT), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(prireRoApplication, TrHelper.getInstance().findBundled(CODE_EXPIRED_TEXT), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs once, when getInstance first loads the holder class, capturing the application
     * instance.
     */
    private AppLockManager() {
        prireRoApplication = PrireRoApplication.getInstance();
    }
}
