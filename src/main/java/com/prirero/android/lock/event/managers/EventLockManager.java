package com.prirero.android.lock.event.managers;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.lock.event.data.EventLockDataServiceApiImpl;
import com.prirero.android.lock.event.data.LockDataRepositories;
import com.prirero.android.lock.event.data.LockDataRepository;
import com.prirero.android.lock.event.edit.EditLockFragment;
import com.prirero.android.lock.event.show.EventShowLockFragment;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.prirero.android.metadata.Constants;

/**
 * State of the active event's lock: once the right code (or fingerprint) is given, the event is
 * unlocked for the rest of the process and its home opens.
 */
public class EventLockManager {

    private static EventLockManager instance;

    private String unlockedEventKey;

    public static synchronized EventLockManager getInstance() {
        if (instance == null) {
            instance = new EventLockManager();
        }
        return instance;
    }

    /**
     * The event-lock screen went away after a right code: the active event is unlocked and its
     * home shown.
     */
    public void lockDismissed(@NonNull PrireRoActivity activity) {
        PrireRoEvent event = PrireRoApplication.getInstance().getActiveEvent();
        unlockedEventKey = event == null ? null : event.getKey();
        activity.openHome();
    }

    /**
     * Shows the event-lock screen when the active event is locked (its settings enable the lock
     * and a code is set) and not yet unlocked, or the form that sets the first code when none is
     * set yet; true when either is shown (or already showing).
     */
    public boolean showLockIfNeeded(@NonNull FragmentManager fragmentManager) {
        if (PrireRoApplication.getInstance().getActiveEvent() == null || isUnlocked()) {
            return false;
        }
        LockDataRepository repository =
                LockDataRepositories.getInSettingsDocEventLockInstance(new EventLockDataServiceApiImpl());
        if (!repository.getSettings().isLockEnabled()) {
            return false;
        }
        if (repository.getUserData() == null) {
            // Once the first code is saved, the form opens the home again, which then locks with it.
            if (fragmentManager.findFragmentByTag(Constants.Tag.EVENT_LOCK_SETTINGS) == null) {
                EditLockFragment.newInstance().show(fragmentManager, Constants.Tag.EVENT_LOCK_SETTINGS);
            }
            return true;
        }
        if (fragmentManager.findFragmentByTag(Constants.Tag.EVENT_LOCK) == null) {
            EventShowLockFragment.newInstance().show(fragmentManager, Constants.Tag.EVENT_LOCK);
        }
        return true;
    }

    /**
     * Whether the active event was unlocked in this process.
     */
    public boolean isUnlocked() {
        PrireRoEvent event = PrireRoApplication.getInstance().getActiveEvent();
        return event != null && event.getKey().equals(unlockedEventKey);
    }

    private EventLockManager() {
    }
}
