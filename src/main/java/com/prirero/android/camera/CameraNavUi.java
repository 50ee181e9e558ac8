/*
 * Shows the camera screen's views and hands the button taps, back presses, activity results and
 * lifecycle steps to one CameraPresenter. The presenter calls back into the public methods here to
 * switch bars, drive the CameraPreview and show the photo. onResume starts the presenter's UI and
 * onPause releases the camera. Three flags (crossHairsSet, photoTaken, libraryShown) decide
 * whether the cropping frame and library button appear as bars change. A finished photo is read
 * from the picture directory, copied to the file given in the render values, and then the screen's
 * tap events run on the main thread.
 */
package com.prirero.android.camera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.camera.ui.CameraPreview;
import com.prirero.android.camera.ui.PaxCrossHairsView;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.NavEvent;
import com.prirero.android.models.navdoc.CameraNavDoc;
import com.prirero.android.utils.PermissionHelper;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.RenderValues;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The camera screen ("camera_nav"): a live camera image with a shutter, a camera switch and the
 * photo library, then the photo with retake and done. The views are here; what they do is decided
 * by the CameraPresenter, which this screen tells about its lifecycle and the user's taps.
 */
public class CameraNavUi extends NavFragment<CameraNavDoc, CameraPresenter> {

    private static final String TAG = "CameraNavUi";
    /**
     * Subfolder name that getPictureDir joins to the external pictures directory, or to
     * files/pictures when there is none.
     */
    private static final String PICTURE_DIR = "camera_nav";

    private CameraPresenter presenter;
    private CameraPreview cameraPreview;
    private FrameLayout previewContainer;
    private PaxCrossHairsView crossHairsView;
    private ImageView photoView;
    private TextView noCameraView;
    private ProgressBar progressBar;
    private View selectionBar;
    private View previewBar;
    private Button libraryButton;
    private ImageButton shutterButton;
    private Button selectCameraButton;
    private Button retakeButton;
    private Button doneButton;
    /**
     * True once setPaxCrossHairsSize got a non-empty ratio; it gates both showing the frame and
     * returning cropping coordinates.
     */
    private boolean crossHairsSet;
    /**
     * Set by photoTaken and showUserPhoto, cleared by hidePhoto; it keeps the frame hidden while a
     * photo is on screen even if showPaxCrossHairsView is called.
     */
    private boolean photoTaken;
    /**
     * Last request made through showLibraryButton, kept so showSelectionBar can bring the button
     * back after the photo bar hid it.
     */
    private boolean libraryShown;
    /**
     * Camera labels the switch may move to; an empty list means no restriction, because
     * switchCameraPreview checks membership only when the list has entries.
     */
    private ArrayList<String> allowedCameras = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState, boolean isRecreating) {
        super.onCreate(savedInstanceState, isRecreating);
        // Needed for onBackPressed below to be asked at all.
        registerBackPressedListener();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflateFragmentView(inflater, container, R.layout.camera_nav_fragment);
        previewContainer = view.findViewById(R.id.camera_preview_container);
        crossHairsView = view.findViewById(R.id.camera_crosshairs);
        photoView = view.findViewById(R.id.camera_photo);
        noCameraView = view.findViewById(R.id.camera_no_camera);
        progressBar = view.findViewById(R.id.camera_progress);
        selectionBar = view.findViewById(R.id.camera_selection_bar);
        previewBar = view.findViewById(R.id.camera_preview_bar);
        libraryButton = view.findViewById(R.id.camera_library_button);
        shutterButton = view.findViewById(R.id.camera_shutter_button);
        selectCameraButton = view.findViewById(R.id.camera_select_button);
        retakeButton = view.findViewById(R.id.camera_retake_button);
        doneButton = view.findViewById(R.id.camera_done_button);
        if (presenter == null) {
            // Made once: when the view is made again (back from another screen), the presenter
            // keeps its state and reaches the new views through this fragment.
            presenter = new CameraPresenter(this, getNavDoc(), view);
        }
        // Listeners are set on every view creation because the buttons are new objects, while the
        // presenter may be the earlier one.
        libraryButton.setOnClickListener(v -> presenter.libraryButtonClicked());
        shutterButton.setOnClickListener(v -> presenter.shutterButtonClicked());
        selectCameraButton.setOnClickListener(v -> presenter.selectCameraButtonClicked());
        retakeButton.setOnClickListener(v -> presenter.retakeButtonClicked());
        doneButton.setOnClickListener(v -> presenter.doneButtonClicked());
        return view;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on onCreateView having already made the presenter, which the fragment lifecycle
        // guarantees by this point.
        presenter.activityCreated();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, since onPause releases the camera; requestCameraPermission calls
        // it again after the permission is granted.
        presenter.uiStarted();
    }

    @Override
    public void onPause() {
        // Released before super so the camera is freed whenever the screen leaves the foreground.
        releaseCameraPreview();
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        presenter.configurationChanged();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The activity is passed along with the result, for example the GET_LIBRARY_PHOTO pick
        // started by requestImageFromGallery.
        presenter.activityResult(getPrireRoActivity(), requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPressed() {
        // A screen that is not visible never consumes the press, so another fragment or the
        // activity handles it.
        return isVisible() && presenter.backPressed();
    }

    public CameraPresenter getPresenter() {
        return presenter;
    }

    // Bars and buttons.

    /** The photo's bar (retake, done); the camera's bar and the library button go when it comes. */
    public void showPreviewBar(boolean show) {
        // Hiding the photo bar does not bring the camera's bar back; showSelectionBar does that.
        previewBar.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            selectionBar.setVisibility(View.GONE);
            libraryButton.setVisibility(View.GONE);
        }
    }

    /** The camera's bar (shutter, camera switch); the photo's bar goes when it comes. */
    public void showSelectionBar(boolean show) {
        selectionBar.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            previewBar.setVisibility(View.GONE);
            // The library button returns only if showLibraryButton last asked for it.
            libraryButton.setVisibility(libraryShown ? View.VISIBLE : View.GONE);
        }
    }

    public void hideSelectionBar() {
        selectionBar.setVisibility(View.GONE);
    }

    public void themeViews(JsonNode directives) {
        Themer.themeBackgroundView(Themer.NAVIGATION_BAR, selectionBar, directives);
        Themer.themeBackgroundView(Themer.NAVIGATION_BAR, previewBar, directives);
    }

    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    public void enableLibraryButton(boolean enable) {
        libraryButton.setEnabled(enable);
    }

    public void enablePreviewButtons(boolean enable) {
        retakeButton.setEnabled(enable);
        doneButton.setEnabled(enable);
    }

    public void enableSelectionButtons(boolean enable) {
        shutterButton.setEnabled(enable);
        selectCameraButton.setEnabled(enable);
        libraryButton.setEnabled(enable);
    }

    public void enableRetakePictureButton(boolean enable) {
        retakeButton.setEnabled(enable);
    }

    public void enableSelectCameraButton(boolean enable) {
        selectCameraButton.setEnabled(enable);
    }

    public void showShutterButton(boolean show) {
        shutterButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** The camera switch takes its place even while hidden, so the shutter stays centred. */
    public void showCameraSelection(boolean show) {
        selectCameraButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /** The library button stands apart from the camera's bar, so it stays without a camera. */
    public void showLibraryButton(boolean show) {
        libraryShown = show;
        // Even when asked to show, it stays gone while the photo bar is visible; libraryShown is
        // still stored, so showSelectionBar shows it later.
        libraryButton.setVisibility(show && previewBar.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    public void setSelectCameraButtonLabel(String label) {
        selectCameraButton.setText(label);
    }

    public void setLibraryButtonLabel(String label) {
        libraryButton.setText(label);
    }

    public void setDoneButtonLabel(String label) {
        doneButton.setText(label);
    }

    public void displayToast(String message) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public void showErrorDialog(int code, String translationKey) {
        if (getActivity() == null) {
            return;
        }
        // The message is the translated text followed by the code in parentheses, e.g. code 3
        // gives the text plus " (3)".
        new AlertDialog.Builder(getActivity())
                .setTitle(getTrHelper().find("general.error"))
                .setMessage(getTrHelper().find(translationKey) + " (" + code + ")")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Asks before leaving with a photo that was not saved; leaving goes back a screen. */
    public void showWarningPhotoDialog() {
        if (getActivity() == null) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setMessage(getTrHelper().findNative("cancel_warning", getNavDoc().getNavType().getNavString(), getNavDoc().getI18n()))
                .setPositiveButton(getTrHelper().find("general.ok"), (dialog, which) -> {
                    // The dialog can be answered after the screen has gone, so the back stack is
                    // popped only while the fragment is still active.
                    if (isActive()) {
                        getParentFragmentManager().popBackStack();
                    }
                })
                .setNegativeButton(getTrHelper().find("general.cancel"), null)
                .show();
    }

    public void showNoCameraLayout() {
        previewContainer.setVisibility(View.GONE);
        crossHairsView.setVisibility(View.GONE);
        noCameraView.setVisibility(View.VISIBLE);
    }

    // Camera permission.

    /** The device has a camera the app may not use yet. */
    public boolean needsCameraPermission() {
        // False without a context or without a camera, so devices lacking a camera are never
        // asked.
        return getContext() != null && DeviceHelper.hasCamera(getContext())
                && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for the camera; once granted the screen starts again, declined it offers the library. */
    public void requestCameraPermission() {
        PermissionHelper.ensurePermissions(new PermissionHelper.PermissionRequestCallback() {
            @Override
            public void onGranted() {
                // Runs the presenter's start-up path again, as onResume does, now that the camera
                // may open.
                if (isActive()) {
                    presenter.uiStarted();
                }
            }

            @Override
            public void onDeclined(HashMap<Boolean, List<String>> permissions) {
                // The activity check keeps the callback from touching views after the screen has
                // left.
                if (isActive()) {
                    showNoCameraLayout();
                    hideSelectionBar();
                    showLibraryButton(true);
                }
            }
        }, Manifest.permission.CAMERA);
    }

    // Camera preview.

    public void createCameraPreview() {
        // The new preview is not in the layout until addCameraPreview adds it.
        cameraPreview = new CameraPreview(requireContext());
    }

    /** Re-enables the camera switch once the (new) camera shows its image. */
    public void registerCameraPreviewListener() {
        if (cameraPreview == null) {
            return;
        }
        cameraPreview.setListener(new CameraPreview.Listener() {
            @Override
            public void onPreviewStarted() {
                // Success and failure both turn the switch back on, so a failed camera does not
                // leave it disabled.
                enableSelectCameraButton(true);
            }

            @Override
            public void onCameraError(@NonNull Exception error) {
                PrireRoLog.w(TAG, "Camera preview failed", error);
                enableSelectCameraButton(true);
            }
        });
    }

    /**
     * Opens the chosen camera.
     *
     * @throws IllegalStateException without a camera
     */
    public void openCameraPreview() {
        if (cameraPreview == null) {
            // createCameraPreview must have run first.
            throw new IllegalStateException("No camera preview");
        }
        cameraPreview.open();
    }

    public void addCameraPreview() {
        // Clearing first keeps at most one preview in the container when this runs again after a
        // new preview was made.
        previewContainer.removeAllViews();
        if (cameraPreview != null) {
            previewContainer.addView(cameraPreview, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        noCameraView.setVisibility(View.GONE);
    }

    public void showCameraPreview() {
        previewContainer.setVisibility(View.VISIBLE);
    }

    public void hideCameraPreview() {
        previewContainer.setVisibility(View.GONE);
        crossHairsView.setVisibility(View.GONE);
    }

    public void stopCameraPreview() {
        if (cameraPreview != null) {
            cameraPreview.stopPreview();
        }
    }

    public void releaseCameraPreview() {
        if (cameraPreview != null) {
            cameraPreview.release();
        }
    }

    public void setCameraPreviewIndex(int index) {
        if (cameraPreview != null) {
            cameraPreview.setCameraIndex(index);
        }
    }

    public void setCameraPreviewFlashMode(String flashMode) {
        if (cameraPreview != null) {
            cameraPreview.setFlashMode(flashMode);
        }
    }

    public void setCameraPreviewTorchMode(String torchMode) {
        if (cameraPreview != null) {
            cameraPreview.setTorchMode(torchMode);
        }
    }

    /** Starts on the front camera; the switch offers the other allowed one. */
    public void selectFrontCamera(ArrayList<String> allowed, String label) {
        selectCamera(allowed, label);
    }

    /** Starts on the back camera; the switch offers the other allowed one. */
    public void selectBackCamera(ArrayList<String> allowed, String label) {
        selectCamera(allowed, label);
    }

    private void selectCamera(ArrayList<String> allowed, String label) {
        allowedCameras = allowed == null ? new ArrayList<>() : allowed;
        selectCameraButton.setTag(label);
        selectCameraButton.setContentDescription(label);
    }

    /**
     * Switches to the other camera, when it is allowed, and returns its index (the current one when
     * it is not).
     */
    public Integer switchCameraPreview() {
        if (cameraPreview == null) {
            // Without a preview there is nothing to switch, and the back camera's index is
            // reported.
            return CameraPreview.CameraType.BACK.index;
        }
        final int current = cameraPreview.getCameraIndex();
        // Any current camera other than BACK switches to BACK; BACK switches to FRONT.
        final CameraPreview.CameraType other = CameraPreview.CameraType.fromIndex(current) == CameraPreview.CameraType.BACK
                ? CameraPreview.CameraType.FRONT : CameraPreview.CameraType.BACK;
        // When the allowed list has entries but lacks the other camera's label, the switch is
        // refused and the current index returned unchanged.
        if (!allowedCameras.isEmpty() && !allowedCameras.contains(other.label)) {
            return current;
        }
        final int index = cameraPreview.switchCamera();
        // The tag and description follow the camera now in use, in the same way selectCamera sets
        // them.
        selectCameraButton.setTag(other.label);
        selectCameraButton.setContentDescription(other.label);
        return index;
    }

    /** Takes the photo; its JPEG goes to the presenter. */
    public void takeCameraPreviewPicture() {
        if (cameraPreview == null || !cameraPreview.isOpen()) {
            // Nothing to capture, so a progress bar the caller may have shown is hidden rather
            // than left spinning.
            hideProgressBar();
            return;
        }
        // Disabled to block a second capture while this one runs; photoSaved turns them on again
        // whether the copy works or fails.
        enableSelectionButtons(false);
        cameraPreview.takePicture((data, camera) -> presenter.pictureTaken(getActivity(), data));
    }

    public int getCameraPreviewRotationAngle() {
        // 0 without a preview, like the size getters below.
        return cameraPreview == null ? 0 : cameraPreview.getRotationAngle();
    }

    public boolean isFrontFacingCamera() {
        return cameraPreview != null && cameraPreview.isFrontFacing();
    }

    public int getCameraPreviewMeasuredWidth() {
        return cameraPreview == null ? 0 : cameraPreview.getMeasuredWidth();
    }

    public int getCameraPreviewMeasuredHeight() {
        return cameraPreview == null ? 0 : cameraPreview.getMeasuredHeight();
    }

    // Cropping frame.

    public void setPaxCrossHairsSize(String ratio, int horizontalPadding, int verticalPadding, String backgroundColor) {
        // A null or empty ratio turns cropping off, so getPaxCrossHairsViewCroppingCoordinates
        // returns null.
        crossHairsSet = ratio != null && !ratio.isEmpty();
        crossHairsView.setSize(ratio, horizontalPadding, verticalPadding, backgroundColor);
    }

    /** Shown only when the screen crops (a ratio was set) and no photo is shown. */
    public void showPaxCrossHairsView() {
        crossHairsView.setVisibility(crossHairsSet && !photoTaken ? View.VISIBLE : View.GONE);
    }

    /** The frame's window in view coordinates, or null when the screen does not crop. */
    @Nullable
    public RectF getPaxCrossHairsViewCroppingCoordinates() {
        return crossHairsSet ? crossHairsView.getCroppingCoordinates() : null;
    }

    // Photo.

    public void photoTaken() {
        photoTaken = true;
        // Only records the state and hides the frame; showUserPhoto puts the image on screen.
        crossHairsView.setVisibility(View.GONE);
    }

    public void showUserPhoto(Bitmap bitmap) {
        photoTaken = true;
        photoView.setImageBitmap(bitmap);
        photoView.setVisibility(View.VISIBLE);
        crossHairsView.setVisibility(View.GONE);
    }

    public void hidePhoto() {
        photoTaken = false;
        photoView.setImageDrawable(null);
        photoView.setVisibility(View.GONE);
        // Goes back to the camera's bar, which hides the photo bar and restores the library button
        // if it was requested.
        showSelectionBar(true);
    }

    /** Where the screen keeps its photos. */
    public File getPictureDir() {
        // getExternalFilesDir returns null when external storage is unavailable, so internal
        // files/pictures is used instead.
        final File external = mApp.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        final File dir = new File(external != null ? external : new File(mApp.getFilesDir(), "pictures"), PICTURE_DIR);
        // A failure to create the folder is only logged; the path is returned anyway, and later
        // file operations on it will fail.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            PrireRoLog.w(TAG, "Cannot create " + dir);
        }
        return dir;
    }

    /** Opens the system's picker of pictures; the answer comes back through onActivityResult. */
    @SuppressWarnings("deprecation")
    public void requestImageFromGallery() {
        enableLibraryButton(false);
        // Any image type; CATEGORY_OPENABLE limits the picker to content that can be opened as a
        // stream.
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(intent, CameraPresenter.GET_LIBRARY_PHOTO);
        } catch (android.content.ActivityNotFoundException e) {
            PrireRoLog.w(TAG, "No picture picker", e);
            // No app can pick images, so the button is turned back on to keep the screen usable.
            enableLibraryButton(true);
        }
    }

    /**
     * Keeps the photo (off the main thread): the processed photo is copied to the given
     * "photo_filepath", then the screen's tap events run with these values (e.g. to send the
     * photo) on the main thread.
     *
     * @throws IllegalStateException when there is no photo or it cannot be copied (the user is
     *                               told, and may try again)
     */
    public void photoSaved(RenderValues values) {
        // Must be a File put there by the caller; anything else, including a missing value, counts
        // as no photo.
        final Object target = values.get("photo_filepath");
        // The source is the presenter's processed JPEG in this screen's picture directory.
        final File source = new File(getPictureDir(), CameraPresenter.PROFILE_PHOTO_JPG);
        try {
            if (!(target instanceof File) || !source.isFile()) {
                throw new IOException("No photo to save");
            }
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream((File) target)) {
                final byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }
        } catch (IOException e) {
            // The toast and buttons are touched only on the UI thread; the error still reaches the
            // caller through the exception below.
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    displayToast(getTrHelper().find("general.error"));
                    enableSelectionButtons(true);
                });
            }
            throw new IllegalStateException("Cannot save the photo", e);
        }
        // The File is replaced by its absolute path string, so the tap events receive a path
        // rather than a File object.
        values.put("photo_filepath", ((File) target).getAbsolutePath());
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                enableSelectionButtons(true);
                // The nav doc's tap event specs run with the updated values.
                executeEvents(getNavDoc().getNavEventSpecs(), NavEvent.NavEventType.Tap, values);
            });
        }
    }
}
