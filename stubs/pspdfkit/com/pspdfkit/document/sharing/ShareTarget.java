// Stand-in for the PDF SDK's ShareTarget: an app chosen to receive a share.
package com.pspdfkit.document.sharing;

import android.content.Intent;

import androidx.annotation.NonNull;

public class ShareTarget {
    private final String packageName;
    private final Intent intent;

    public ShareTarget(@NonNull String packageName, @NonNull Intent intent) {
        this.packageName = packageName;
        this.intent = intent;
    }

    @NonNull
    public String getPackageName() {
        return packageName;
    }

    @NonNull
    public Intent getShareIntent() {
        return intent;
    }
}
