package com.prirero.android.camera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.utils.PrireRoLog;

/**
 * The activity's side of the library pick that scripts ask for (see CameraCaptureHelper): a local
 * broadcast {@link #ACTION_PICK} (with the wanted MIME types in {@link #EXTRA_MIME_TYPES}) opens the
 * system picker in the current activity; the picked item comes back as the local broadcast
 * {@link #ACTION_RESULT} with {@link #EXTRA_IMAGE_URI} or {@link #EXTRA_VIDEO_URI} (neither when the
 * user cancelled).
 */
public final class GalleryPicker {

    public static final String ACTION_PICK = "PrireRoActivity#PickFromGallery";
    public static final String ACTION_RESULT = "PrireRoActivity#PickFromGalleryResult";
    /** Spelled as the requests spell it. */
    public static final String EXTRA_MIME_TYPES = "PrireRoActivity#mineTypes";
    public static final String EXTRA_IMAGE_URI = "PrireRoActivity#imageUri";
    public static final String EXTRA_VIDEO_URI = "PrireRoActivity#videoUri";

    private static final String TAG = "GalleryPicker";
    private static final String FRAGMENT_TAG = "GalleryPicker#pick";
    private static final int REQUEST_CODE = 72;

    private static Context registeredWith;

    private GalleryPicker() {
    }

    /** Starts answering pick requests of this application (once; again for a new application). */
    public static synchronized void ensureRegistered(@NonNull Context context) {
        final Context app = context.getApplicationContext();
        if (registeredWith == app) {
            return;
        }
        registeredWith = app;
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                pick(intent.getStringArrayExtra(EXTRA_MIME_TYPES));
            }
        }, new IntentFilter(ACTION_PICK));
    }

    private static void pick(@Nullable String[] mimeTypes) {
        final Activity activity = PrireRoApplication.getInstance().getCurrentActivity();
        if (!(activity instanceof FragmentActivity) || ((FragmentActivity) activity).getSupportFragmentManager().isStateSaved()) {
            PrireRoLog.w(TAG, "No activity to pick from the library");
            sendResult(null, null);
            return;
        }
        final PickFragment fragment = new PickFragment();
        final Bundle args = new Bundle();
        args.putStringArray(EXTRA_MIME_TYPES, mimeTypes);
        fragment.setArguments(args);
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commit();
    }

    static void sendResult(@Nullable Uri uri, @Nullable String mimeType) {
        final Intent result = new Intent(ACTION_RESULT);
        if (uri != null) {
            result.putExtra(mimeType != null && mimeType.startsWith("video/") ? EXTRA_VIDEO_URI : EXTRA_IMAGE_URI, uri);
        }
        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).sendBroadcast(result);
    }

    /** Opens the system picker and hands its answer on; removes itself then. */
    public static class PickFragment extends Fragment {

        private boolean started;

        @Override
        @SuppressWarnings("deprecation")
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (started || savedInstanceState != null) {
                return;
            }
            started = true;
            final String[] mimeTypes = getArguments() == null ? null : getArguments().getStringArray(EXTRA_MIME_TYPES);
            final Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE);
            if (mimeTypes != null && mimeTypes.length == 1) {
                intent.setType(mimeTypes[0]);
            } else {
                intent.setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes != null ? mimeTypes : new String[]{"image/*", "video/*"});
            }
            try {
                startActivityForResult(intent, REQUEST_CODE);
            } catch (android.content.ActivityNotFoundException e) {
                PrireRoLog.w(TAG, "No picker for " + intent.getType(), e);
                finish(null);
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == REQUEST_CODE) {
                finish(resultCode == Activity.RESULT_OK && data != null ? data.getData() : null);
            }
        }

        private void finish(@Nullable Uri uri) {
            final String mimeType = uri == null ? null : requireContext().getContentResolver().getType(uri);
            sendResult(uri, mimeType);
            if (!getParentFragmentManager().isStateSaved()) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
