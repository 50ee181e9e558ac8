package com.prirero.android.lock.app.data;

import androidx.annotation.NonNull;

import com.prirero.android.lock.data.ResetCodeInfo;

/**
 * The reset token of the app lock with the branding, event and person it was made for; stored as
 * "token;brand;event;person".
 */
public class ResetAppCodeInfo extends ResetCodeInfo {

    /**
     * A new token for the active event (which must exist).
     */
    public ResetAppCodeInfo() {
        super();
    }

    /**
     * Parses the stored form.
     */
    public ResetAppCodeInfo(@NonNull String stored) {
        super(stored);
    }
}
