/*
 * Tracks runtime permission requests by request code. checkPermissions stores a PendingRequest,
 * reports success at once if every permission is already granted, and otherwise either asks the
 * callback to show a rationale or requests the denied permissions. onRequestPermissionsResult
 * matches a result to its entry by code, reports granted or denied, and removes the entry.
 * positiveRationaleResult requests the permissions held back during a rationale. Below API 23 the
 * system request is replaced by a result built from PackageManager and posted to the main thread.
 */
package com.evvivo.common.permission.internal;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import androidx.annotation.NonNull;

import com.evvivo.common.permission.PermissionManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.HashMap;

/**
 * default PermissionManager implementation
 */
public final class PermissionManagerImpl implements PermissionManager {

    /**
     * Holds what a later result or rationale answer needs: the activity to request from, the
     * callback to report to, and the denied permissions held back while a rationale is shown.
     */
    class PendingRequest {
        private Activity activity;
        private PermissionManagerCallback callback;
        private final Set<String> deferredPermissions = new HashSet<>();

        PendingRequest(final Activity activity, final PermissionManagerCallback callback) {
            this.activity = activity;
            this.callback = callback;
        }
    }

    /**
     * Keyed by request code; a second checkPermissions call with the same code replaces the
     * earlier entry, whose callback is then no longer reached.
     */
    private Map<Integer, PendingRequest> pendingRequests = new HashMap<Integer, PendingRequest>();

    @Override
    public void checkPermissions(@NonNull final Activity activity, @NonNull final String[] permissions, final int requestCode, @NonNull final PermissionManagerCallback callback) {
        //store the pending request
        pendingRequests.put(requestCode, new PendingRequest(activity, callback));

        //build failed permissions list
        final Set<String> deniedPermissions = new HashSet<>();
        for (String permission : permissions) {
            // Checks against this process's pid and uid, so the answer is whether this app holds
            // the permission.
            int checkPermission = activity.checkPermission(permission, Process.myPid(), Process.myUid());
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }

        if (deniedPermissions.isEmpty()) {
            //all permissions granted
            callback.permissionsGranted(requestCode);
        } else {
            //not all permissions are granted

            final Set<String> positiveRationalePermissions = new HashSet<>();

            //build request list and show rationale
            final Set<String> permissionsToBeRequested = new HashSet<>();
            for (String permission : deniedPermissions) {
                // Below API 23 no rationale is shown, so every denied permission goes straight to
                // the request list.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (activity.shouldShowRequestPermissionRationale(permission)) {
                        positiveRationalePermissions.add(permission);
                        continue;
                    }
                }

                permissionsToBeRequested.add(permission);
            }

            // Example: if CAMERA and RECORD_AUDIO are both denied and only CAMERA needs a
            // rationale, the callback receives [CAMERA] and RECORD_AUDIO is stored as deferred
            // until positiveRationaleResult.
            if (!positiveRationalePermissions.isEmpty()) {
                callback.showPermissionRationale(requestCode, positiveRationalePermissions.toArray(new String[positiveRationalePermissions.size()]));
            }

            if (!positiveRationalePermissions.isEmpty()) {
                // The others wait for the rationale, so all are asked for in one request.
                pendingRequests.get(requestCode).deferredPermissions.addAll(permissionsToBeRequested);
            } else if (!permissionsToBeRequested.isEmpty()) {
                if (Build.VERSION.SDK_INT >= 23) {
                    // Only the denied permissions that need no rationale are requested.
                    activity.requestPermissions(permissionsToBeRequested.toArray(new String[permissionsToBeRequested.size()]), requestCode);
                } else {
                    //emulate callback in case of api < 23
                    final Handler handler = new Handler(Looper.getMainLooper());
                    // Posting defers the emulated result to the main looper, so the callback
                    // arrives after checkPermissions returns, as a real request result would.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The emulated result covers every permission passed in, not only the
                            // denied ones, and each is rechecked through PackageManager for this
                            // package.
                            int[] grantResults = new int[permissions.length];

                            final PackageManager packageManager = activity.getPackageManager();
                            final String packageName = activity.getPackageName();

                            for (int i = 0, len = permissions.length; i < len; i++) {
                                grantResults[i] = packageManager.checkPermission(permissions[i], packageName);
                            }

                            onRequestPermissionsResult(requestCode, permissions, grantResults);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {

        final Iterator<Map.Entry<Integer, PendingRequest>> iterator = pendingRequests.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry<Integer, PendingRequest> entry = iterator.next();

            // Request codes are map keys, so at most one entry matches; removing it through the
            // iterator keeps the iteration valid.
            if (requestCode == entry.getKey()) {
                final Set<String> deniedPermissions = new HashSet<>();
                for (int i = 0; i < permissions.length; ++i) {
                    // With an empty grantResults, every permission counts as denied.
                    if (grantResults.length == 0 || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions.add(permissions[i]);
                    }
                }

                // The length check sends an empty result to permissionsDenied even when no
                // permission is listed; for example, permissions [] with grantResults [] produce
                // permissionsDenied with an empty array.
                if (deniedPermissions.isEmpty() && grantResults.length > 0) {
                    entry.getValue().callback.permissionsGranted(requestCode);
                } else {
                    entry.getValue().callback.permissionsDenied(deniedPermissions.toArray(new String[deniedPermissions.size()]));
                }

                iterator.remove();
            }
        }
    }

    @Override
    public void positiveRationaleResult(final int requestCode, @NonNull final String[] permissions) {
        if (permissions.length > 0) {
            if (Build.VERSION.SDK_INT >= 23) {
                // Needs the pending entry stored by checkPermissions under the same code; once its
                // result has come, nothing is asked for.
                final PendingRequest pending = pendingRequests.get(requestCode);
                if (pending != null) {
                    // Merges the deferred permissions with those the rationale was accepted for,
                    // in a set, so each permission is requested once.
                    final Set<String> requested = new HashSet<>(pending.deferredPermissions);
                    requested.addAll(Arrays.asList(permissions));
                    pending.activity.requestPermissions(requested.toArray(new String[requested.size()]), requestCode);
                }
            }
        }
    }
}
