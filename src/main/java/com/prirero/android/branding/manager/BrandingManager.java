package com.prirero.android.branding.manager;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

/**
 * Rebranding by activation code: checks that a branding exists, gives its splash image and keeps
 * the code in use.
 */
public interface BrandingManager {

    void checkIfBrandingExist(@NonNull String branding, @NonNull CheckBrandingCallback checkBrandingCallback);

    void getBrandingSplashImage(@NonNull String branding, @NonNull BrandingSplashCallback brandingSplashCallback);

    /**
     * The rebranding code in use, "" when none.
     */
    String getRebranding();

    boolean isRebrandingActivation();

    void setRebranding(String branding);

    interface CheckBrandingCallback {
        void onFailure();

        void onSuccess();
    }

    interface BrandingSplashCallback {
        void onLoad(Bitmap bitmap);

        void onFailure();
    }
}
