package com.prirero.android.lock.event.show;

import com.prirero.android.PrireRoActivity;

/**
 * The event-lock screen, as the dialogs shown over it see it.
 */
public interface ShowLockContract {

    interface View {
        /**
         * Closes the screen; the callback runs once it is gone.
         */
        void dismiss(ViewDismissedCallback callback);

        interface ViewDismissedCallback {
            void onDismissed(PrireRoActivity activity);
        }
    }
}
