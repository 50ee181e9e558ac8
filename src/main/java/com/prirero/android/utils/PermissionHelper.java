package com.prirero.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.prirero.android.PrireRoApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Runtime permissions for screens and scripts: asks the user, in the current activity, for what is
 * not granted yet and tells the callback the outcome.
 */
public final class PermissionHelper {

    private static final String TAG = "PermissionHelper";
    private static final String REQUEST_FRAGMENT_TAG = "PermissionHelper#request";
    private static final int REQUEST_CODE = 71;

    /**
     * The outcome of a permission request.
     */
    public interface PermissionRequestCallback {
        void onGranted();

        /**
         * Some permission was declined. Under {@code true}: every declined permission, in the order
         * asked. Under {@code false}: those of them the system still lets the app ask for; an empty
         * list there means the user declined for good, and only the app settings can grant them.
         */
        void onDeclined(HashMap<Boolean, List<String>> permissions);
    }

    private PermissionHelper() {
    }

    /**
     * Calls onGranted at once when everything is granted; otherwise asks the user in the current
     * activity and calls back when the user has answered. Without an activity to ask in, the
     * missing permissions are declined (and may be asked for again).
     *
     * @return true when everything was granted already
     */
    public static boolean ensurePermissions(@NonNull PermissionRequestCallback callback, String... permissions) {
        final PrireRoApplication app = PrireRoApplication.getInstance();
        final ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(app, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted();
            return true;
        }
        final Activity activity = app.getCurrentActivity();
        if (!(activity instanceof FragmentActivity) || ((FragmentActivity) activity).getSupportFragmentManager().isStateSaved()) {
            PrireRoLog.w(TAG, "No activity to ask for " + missing);
            final HashMap<Boolean, List<String>> declined = new HashMap<>();
            declined.put(true, missing);
            declined.put(false, new ArrayList<>(missing));
            callback.onDeclined(declined);
            return false;
        }
        final RequestFragment request = new RequestFragment();
        request.callback = callback;
        final Bundle args = new Bundle();
        args.putStringArray(RequestFragment.ARG_PERMISSIONS, missing.toArray(new String[0]));
        request.setArguments(args);
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(request, REQUEST_FRAGMENT_TAG)
                .commit();
        return false;
    }

    /**
     * Opens the system settings page of the app, where the user can grant what was declined for
     * good.
     */
    public static void openAppSettings() {
        final PrireRoApplication app = PrireRoApplication.getInstance();
        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", app.getPackageName(), null));
        final Activity activity = app.getCurrentActivity();
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Sorts the user's answer: onGranted when everything was granted, otherwise onDeclined with the
     * declined permissions and those that may still be asked for.
     */
    static void deliverResult(@NonNull Activity activity, @NonNull PermissionRequestCallback callback,
                              @NonNull String[] permissions, @NonNull int[] grantResults) {
        final List<String> declined = new ArrayList<>();
        final List<String> askable = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            final boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                declined.add(permissions[i]);
                if (activity.shouldShowRequestPermissionRationale(permissions[i])) {
                    askable.add(permissions[i]);
                }
            }
        }
        if (declined.isEmpty() && permissions.length > 0) {
            callback.onGranted();
        } else {
            final HashMap<Boolean, List<String>> result = new HashMap<>();
            result.put(true, declined);
            result.put(false, askable);
            callback.onDeclined(result);
        }
    }

    /**
     * A fragment without a view that makes one request and removes itself when answered. A request
     * cut off by a recreated activity is dropped (its callback belongs to the old screen).
     */
    public static class RequestFragment extends Fragment {

        static final String ARG_PERMISSIONS = "permissions";

        PermissionRequestCallback callback;
        private boolean asked;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) {
                remove();
                return;
            }
            if (!asked) {
                asked = true;
                requestPermissions(requireArguments().getStringArray(ARG_PERMISSIONS), REQUEST_CODE);
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode != REQUEST_CODE || callback == null || getActivity() == null) {
                return;
            }
            final PermissionRequestCallback cb = callback;
            callback = null;
            remove();
            deliverResult(getActivity(), cb, permissions, grantResults);
        }

        private void remove() {
            if (isAdded() && !getParentFragmentManager().isStateSaved()) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
