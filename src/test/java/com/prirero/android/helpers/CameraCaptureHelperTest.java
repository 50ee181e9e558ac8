/*
 * Exercises CameraCaptureHelper.INSTANCE.cameraCapture for each script source, plus two
 * orientation helpers. Capture tests pass a parameter map and a callback that records its argument
 * arrays, and build a PrireRoActivity where one is needed. They grant or deny permissions through
 * Robolectric, idle the main looper, and then inspect started intents, shown dialogs or fragments.
 * Index 0 of the callback arguments carries an error message and index 1 a result map. The last
 * two tests call the orientation helpers directly.
 */
package com.prirero.android.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.camera.GalleryPicker;
import com.prirero.android.fragments.dialogs.feed.CameraDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Script camera capture (camera, library, unknown source) and its utilities: EXIF orientation, device orientation buckets. */
@RunWith(RobolectricTestRunner.class)
public class CameraCaptureHelperTest {

    @Test
    public void unknownSourceIsReportedToTheScript() {
        List<Object[]> calls = new ArrayList<>();

        // No activity is built; the unknown source is expected to reach the callback straight
        // away.
        CameraCaptureHelper.INSTANCE.cameraCapture(Collections.singletonMap("source", "scanner"), calls::add);

        assertEquals(1, calls.size());
        // The message names the source the script gave.
        assertEquals("unknown source: scanner", calls.get(0)[0]);
    }

    @Test
    public void cameraSourceOpensTheCameraDialogWithTheScriptsLimits() throws Exception {
        // Every permission the camera path asks for is granted up front, so no permission request
        // interrupts it.
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo back = new Camera.CameraInfo();
        // Registers one camera with id 0, so the device reports a camera to open.
        ShadowCamera.addCameraInfo(0, back);
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        Map<String, Object> params = new HashMap<>();
        params.put("source", "camera");
        params.put("supported_types", Arrays.asList("image", "video"));
        // The length is given as a double, as a JSON number arrives; the dialog argument is
        // expected as the int 30.
        params.put("video_max_length", 30.0);

        CameraCaptureHelper.INSTANCE.cameraCapture(params, args -> { });
        shadowOf(Looper.getMainLooper()).idle();

        // After idling, the camera dialog is looked up by its tag in the activity's fragment
        // manager.
        CameraDialogFragment dialog = (CameraDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FeedCameraDialog");
        assertEquals(30, dialog.requireArguments().getInt(CameraDialogFragment.ARG_MAX_VIDEO_LENGTH));
        assertEquals(Arrays.asList("image", "video"), dialog.requireArguments().getStringArrayList(CameraDialogFragment.ARG_SUPPORTED_TYPES));
    }

    @Test
    public void libraryPickGivesThePictureToTheScript() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        // The gallery picker is registered with this activity before the capture starts.
        GalleryPicker.ensureRegistered(activity);
        File picture = new File(activity.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40 by 30 JPEG is written to the cache, so the reported type and width can be
            // checked against known values.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A thread-safe list, so the polling loop below can read it while the callback adds to it.
        List<Object[]> calls = new CopyOnWriteArrayList<>();

        CameraCaptureHelper.INSTANCE.cameraCapture(Collections.singletonMap("source", "library"), calls::add);
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("image/*", request.getType());
        // Feeds the written file back as the picker's successful result.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Waits up to 5 seconds for the callback, running main-thread work between checks.
        long end = System.currentTimeMillis() + 5000;
        while (calls.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The result map is the second callback argument; its width of 40 comes from the bitmap
        // written above.
        Map<?, ?> result = (Map<?, ?>) calls.get(0)[1];
        assertEquals("image/jpeg", result.get("content_type"));
        assertEquals(Uri.fromFile(picture).toString(), result.get("image_data"));
        assertEquals(40, ((Map<?, ?>) result.get("size")).get("width"));
    }

    @Test
    public void askUserOffersTheCameraAndTheLibraryInTheScriptsWords() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        GalleryPicker.ensureRegistered(activity);
        Map<String, Object> i18n = new HashMap<>();
        i18n.put("source_choice", "Add to the wall");
        i18n.put("source_camera", "Shoot");
        i18n.put("source_library", "Pick");
        Map<String, Object> params = new HashMap<>();
        params.put("source", "askUser");
        // The i18n map supplies the dialog's labels: "Shoot" is expected on the neutral button,
        // which is the camera choice.
        params.put("i18n", i18n);

        CameraCaptureHelper.INSTANCE.cameraCapture(params, args -> { });
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Shoot", choice.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // The positive button, the library choice, should start the image picker checked below.
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("image/*", shadowOf(activity).getNextStartedActivityForResult().intent.getType());
    }

    @Test
    public void declinedCameraSendsTheUserToTheSettingsAndNotTheScript() {
        // No permissions are granted here, so the camera path must request them.
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        List<Object[]> calls = new ArrayList<>();

        Map<String, Object> params = new HashMap<>();
        params.put("source", "camera");
        params.put("supported_types", Collections.singletonList("image"));

        CameraCaptureHelper.INSTANCE.cameraCapture(params, calls::add);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Every requested permission is answered as denied, however many the request held.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.grant_permissions_camera),
                ((TextView) settings.findViewById(android.R.id.message)).getText().toString());
        assertEquals(activity.getString(R.string.settings), settings.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The script's callback is not called; the refusal leads only to the settings dialog.
        assertTrue(calls.isEmpty());
    }

    private static void grant(String... permissions) {
        shadowOf(PrireRoApplication.getInstance()).grantPermissions(permissions);
    }

    @Test
    public void degreesBecomeExifOrientationsAndOthersAreRefused() {
        // Angles are expected to be taken modulo 360, so -90 maps like 270 and 450 maps like 90.
        assertEquals(ExifInterface.ORIENTATION_ROTATE_270, CameraCaptureHelper.INSTANCE.degreesToExifOrientation(-90));
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, CameraCaptureHelper.INSTANCE.degreesToExifOrientation(450));
        try {
            // 45 is not a multiple of 90, so the call must throw.
            CameraCaptureHelper.INSTANCE.degreesToExifOrientation(45);
            fail();
        } catch (RuntimeException expected) {
            // not a quarter turn
        }
    }

    @Test
    public void deviceOrientationIsReportedOncePerQuarterTurn() {
        List<Integer> changes = new ArrayList<>();
        CameraCaptureHelper.DeviceOrientationListener listener =
                new CameraCaptureHelper.DeviceOrientationListener(PrireRoApplication.getInstance()) {
                    @Override
                    public void orientationChanged(int orientation) {
                        changes.add(orientation);
                    }
                };

        // 300 is nearest 270 and is reported; 280 stays in the same quarter and is not reported;
        // 100 is nearest 90 and is reported.
        listener.onOrientationChanged(300);
        listener.onOrientationChanged(280);
        listener.onOrientationChanged(100);
        // The offset is saved while the reported orientation is 90, which is the value checked at
        // the end.
        listener.saveRotationOffset();
        // 10 is nearest 0, giving the third and last reported change.
        listener.onOrientationChanged(10);

        assertEquals(java.util.Arrays.asList(270, 90, 0), changes);
        assertEquals(90, listener.getSavedRotationOffset());
    }
}
