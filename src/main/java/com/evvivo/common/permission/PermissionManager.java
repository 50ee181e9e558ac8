package com.evvivo.common.permission;

import android.app.Activity;

import androidx.annotation.NonNull;

/**
 * Asks the user for runtime permissions on behalf of the SDK and reports the outcome per request
 * code.
 */
public interface PermissionManager {

    /** Receives the outcome of a request. */
    interface PermissionManagerCallback {
        void permissionsGranted(int requestCode);

        void permissionsDenied(@NonNull String[] deniedPermissions);

        /** The user should be told why these are needed; then call positiveRationaleResult. */
        void showPermissionRationale(int requestCode, @NonNull String[] permissions);
    }

    void checkPermissions(@NonNull Activity activity, @NonNull String[] permissions, int requestCode,
                          @NonNull PermissionManagerCallback callback);

    /** To be called from the activity's onRequestPermissionsResult. */
    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    /** The user accepted the rationale: the permissions are requested again. */
    void positiveRationaleResult(int requestCode, @NonNull String[] permissions);
}
