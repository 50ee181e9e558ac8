/*
 * These tests seed an event with the nav_camera and i18n documents, load an empty theme, declare
 * two cameras, and open the camera nav; setUp waits until the CameraNavUi fragment is resumed. The
 * cameras are id 0 facing back and id 1 facing front, both with orientation 90. takePhoto and
 * pickFromGallery feed a JPEG in the way the shutter callback or the system picker would, then
 * wait for the photo view. view() looks ids up in the screen's own view, so each check reads that
 * fragment's widgets.
 */
package com.prirero.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.content.SampleEventFixture;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.camera.ui.CameraPreview;
import com.prirero.android.dto.EventInfo;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.models.EventTheme;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The camera nav doc of the sample event opens the camera screen on its first allowed camera; a
 * photo is shown with retake and done, retake goes back to the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {

    private PrireRoActivity activity;
    /**
     * The CameraNavUi fragment found under the tag "nav_camera" once it is resumed.
     */
    private CameraNavUi screen;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        EventInfo info = new EventInfo();
        // The nanoTime suffix gives each test's event a different id when several tests run in one
        // process.
        info.setEventId("E-camera-" + System.nanoTime());
        info.setPersonId("P-camera");
        info.setAppManifest(ObjectMapperFactory.getObjectMapper().readValue("{}", PrireRoEvent.EventManifest.class));
        PrireRoEvent event = new PrireRoEvent("CODE-CAMERA", "https://node.example", info);
        MeDoc.getMeDocSync().addEvent(event);
        PrireRoApplication.getInstance().setActiveEvent(event);
        try (InputStream in = localserver.LocalServer.class.getResourceAsStream("sample-event.json")) {
            Map<String, Object> sample = ObjectMapperFactory.getObjectMapper().readValue(in, new TypeReference<Map<String, Object>>() {
            });
            for (Map<String, Object> doc : (List<Map<String, Object>>) sample.get("documents")) {
                // The nav doc configures the screen, and the i18n doc supplies the button labels
                // checked below.
                if ("nav_camera".equals(doc.get("_id")) || "i18n".equals(doc.get("_id"))) {
                    event.getEventDatabase().create(doc);
                }
            }
        }
        // The theme is built from an empty object node.
        ThemeHelper.getInstance().loadEventTheme(new EventTheme(ObjectMapperFactory.getObjectMapper().createObjectNode(), false));
        shadowOf(PrireRoApplication.getInstance().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(PrireRoApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA);
        // Camera info from earlier tests is cleared before the two cameras are added.
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, cameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK));
        ShadowCamera.addCameraInfo(1, cameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT));

        SampleEventFixture.appLockCodeSetJustNow();
        activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        NavDoc navDoc = PrireRoApplication.getInstance().getActiveEvent().getEventDatabase().get(NavDoc.class, "nav_camera");
        NavFragment.show(activity.getSupportFragmentManager(), navDoc, false);
        // Waits up to 5 s for the fragment to exist and be resumed; the cast runs only once the
        // fragment has been found.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("nav_camera") != null
                && ((CameraNavUi) activity.getSupportFragmentManager().findFragmentByTag("nav_camera")).isResumed());
        screen = (CameraNavUi) activity.getSupportFragmentManager().findFragmentByTag("nav_camera");
    }

    /**
     * Only facing and orientation are set; every other field keeps its default.
     */
    private static Camera.CameraInfo cameraInfo(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = 90;
        return info;
    }

    @Test
    public void cameraScreenStartsOnTheFirstAllowedCamera() {
        // The front camera, id 1, is the one opened, not id 0.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.VISIBLE, view(R.id.camera_selection_bar).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.camera_shutter_button).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.camera_select_button).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.camera_library_button).getVisibility());
        assertTrue(view(R.id.camera_shutter_button).isEnabled());
        // The labels come from the event's translations.
        assertEquals("Switch camera", ((TextView) view(R.id.camera_select_button)).getText().toString());
        assertEquals("Choose from library", ((TextView) view(R.id.camera_library_button)).getText().toString());
        assertEquals("Save", ((TextView) view(R.id.camera_done_button)).getText().toString());
    }

    @Test
    public void takenPhotoIsKeptAndShownWithRetakeAndDone() throws Exception {
        takePhoto();

        assertEquals(View.VISIBLE, view(R.id.camera_photo).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.camera_preview_bar).getVisibility());
        assertEquals(View.GONE, view(R.id.camera_selection_bar).getVisibility());
        // The taken picture is written under CameraPresenter.PROFILE_PHOTO_JPG in the screen's
        // picture directory.
        assertTrue(new File(screen.getPictureDir(), CameraPresenter.PROFILE_PHOTO_JPG).length() > 0);
    }

    @Test
    public void aShotWithoutAPictureShowsTheErrorAndGivesTheButtonsBack() throws Exception {
        // Robolectric's camera answers the shutter with an empty picture.
        view(R.id.camera_shutter_button).performClick();
        // Waits up to 5 s for the error dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(view(R.id.camera_shutter_button).isEnabled());
        assertEquals(View.VISIBLE, view(R.id.camera_selection_bar).getVisibility());
    }

    @Test
    public void retakeReturnsToTheCamera() throws Exception {
        takePhoto();
        // Kept so the test can check that retake puts a new preview in place.
        CameraPreview before = preview();

        view(R.id.camera_retake_button).performClick();

        assertEquals(View.GONE, view(R.id.camera_photo).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.camera_selection_bar).getVisibility());
        assertNotSame(before, preview());
        // The new preview is open on the front camera again.
        assertTrue(preview().isOpen() && preview().isFrontFacing());
    }

    @Test
    public void selectButtonSwitchesToTheOtherCamera() {
        view(R.id.camera_select_button).performClick();
        // Idling runs the camera switch before the last opened id is read.
        shadowOf(Looper.getMainLooper()).idle();

        // After the switch, camera 0, the back one, is the last opened.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(preview().isOpen() && !preview().isFrontFacing());
    }

    @Test
    public void pictureFromTheGalleryIsShownLikeATakenOne() throws Exception {
        pickFromGallery();

        assertEquals(View.VISIBLE, view(R.id.camera_preview_bar).getVisibility());
        // The library button is enabled again after a pick.
        assertTrue(view(R.id.camera_library_button).isEnabled());
    }

    @Test
    public void doneKeepsThePhotoAsTheSavedOne() throws Exception {
        takePhoto();
        // The file that done is expected to write.
        File saved = new File(screen.getPictureDir(), "savedphoto.jpg");

        view(R.id.camera_done_button).performClick();
        // Waits up to 5 s for the saved file; the lengths compared below must then match.
        waitFor(saved::isFile);

        assertEquals(new File(screen.getPictureDir(), CameraPresenter.PROFILE_PHOTO_JPG).length(), saved.length());
    }

    @Test
    public void backWithAPickedPhotoAsksBeforeLeaving() throws Exception {
        pickFromGallery();

        // With a picked photo, back shows a dialog and the screen stays added.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(screen.isAdded());
    }

    /** The library button asks the system's picker, whose answer is a JPEG file. */
    private void pickFromGallery() throws Exception {
        // A 320×240 JPEG in the cache directory stands as the picker's chosen file.
        File picked = new File(activity.getCacheDir(), "picked.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        view(R.id.camera_library_button).performClick();
        // The library button started an activity for a result, and its intent must be
        // ACTION_GET_CONTENT.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        // Delivers RESULT_OK with the file's Uri, as the picker would.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(() -> view(R.id.camera_photo).getVisibility() == View.VISIBLE);
    }

    /**
     * The shutter asks the camera for a picture; Robolectric's camera delivers no JPEG, so the
     * camera's picture is handed to the presenter as the screen's camera callback does.
     */
    private void takePhoto() throws Exception {
        view(R.id.camera_shutter_button).performClick();
        // A 640×480 bitmap is compressed to JPEG at quality 90, giving bytes the presenter can
        // decode.
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The bytes go to the presenter with the activity, as from the camera callback.
        screen.getPresenter().pictureTaken(activity, jpeg.toByteArray());
        waitFor(() -> view(R.id.camera_photo).getVisibility() == View.VISIBLE);
    }

    private CameraPreview preview() {
        // The preview is taken as the first child of the preview container.
        return (CameraPreview) ((ViewGroup) view(R.id.camera_preview_container)).getChildAt(0);
    }

    private View view(int id) {
        return screen.requireView().findViewById(id);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for at most 5 s, idling the main looper between checks; on timeout it
        // returns without failing, and the caller's assertions catch it.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
