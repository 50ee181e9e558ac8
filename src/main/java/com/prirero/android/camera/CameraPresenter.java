/*
 * Runs a photo-capture screen. It reads the navigation document's camera, library and cropping
 * settings, opens the device camera or the gallery, hands the captured bytes or picked image to
 * PhotoProcessor, shows the result for retake or save, and finally passes a save path to the UI.
 * The constructor must run the two capability checks first: canEnableTheCamera fills cameraMap,
 * which setupCamera reads, and the two flags gate setupCrosshairsView. The flags isPhotoTaken and
 * isPhotoSelected, together with userPhotoBitmap and cameraIndex, are shared across the button
 * handlers and lifecycle callbacks. They decide whether the camera is reopened or the preview
 * photo is restored.
 */
package com.prirero.android.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.camera.task.PhotoProcessor;
import com.prirero.android.camera.ui.CameraPreview;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.fragments.CoreFragment;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.models.DataSource;
import com.prirero.android.models.navdoc.CameraNavDoc;
import com.prirero.android.ui.views.NavFragmentView;
import com.prirero.android.utils.RenderValues;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Implements PhotoProcessorCallback, so both the camera path and the library path report back
 * through onPhotoProcessorSuccess on this presenter.
 */
public class CameraPresenter extends NavFragmentView<CameraNavDoc, CameraNavUi> implements PhotoProcessor.PhotoProcessorCallback {

    /**
     * Request code that activityResult matches. Any other code, or a non-OK result, only
     * re-enables the library button.
     */
    public static final int GET_LIBRARY_PHOTO = 9;
    /**
     * Name of the processed photo inside the UI's picture directory. activityResult and
     * getProfilePhotoFile build the same path, so both capture paths write to one file.
     */
    public static final String PROFILE_PHOTO_JPG = "profile_photo.jpg";
    /**
     * Compared with the first entry of the camera "allowed" list and passed to
     * CameraType.fromString to get the label for the UI.
     */
    private static final String BACK_CAMERA = "back";
    private static final String FRONT_CAMERA = "front";

    private boolean isCameraEnabled = false;
    /**
     * Set when a capture or library pick starts processing and cleared by retake. backPressed uses
     * it to decide whether to warn.
     */
    private boolean isPhotoTaken;
    /**
     * True only after the processor returned a non-null bitmap. While true, uiStarted,
     * configurationChanged and activityCreated show the photo instead of reopening the camera.
     */
    private boolean isPhotoSelected = false;
    private boolean isCroppingEnabled = false;
    /**
     * Bitmap owned by this presenter. Retake recycles it explicitly.
     */
    private Bitmap userPhotoBitmap;

    /**
     * Filled in the constructor by canEnableTheCamera. setupCamera reads the "allowed", "flash"
     * and "led" entries from it.
     */
    private Map<String, Object> cameraMap;
    /**
     * Null until setupCamera picks a default or switchCamera stores the UI's new index. Once set,
     * reopening the camera keeps the chosen one.
     */
    private Integer cameraIndex = null;

    /**
     * These four crosshair settings stay null unless setupCrosshairsView runs with both camera and
     * cropping enabled. They are converted through CouchTyper when the preview opens.
     */
    private String crosshairsRatio = null;
    private Integer crosshairsMinHorizontalPadding = null;
    private Integer crosshairsMinVerticalPadding = null;
    private String crosshairsBackgroundColor = null;

    @Override
    @Deprecated
    protected CameraNavUi getNavFragment() {
        return (CameraNavUi) super.getNavFragment();
    }

    @Override
    @Deprecated
    protected CoreFragment getFragment() {
        return (CoreFragment) super.getFragment();
    }

    /**
     * Null once the fragment is gone. Every UI-driving method checks for it and then does nothing.
     */
    @Nullable
    private CameraNavUi getUi() {
        return getNavFragment();
    }

    public CameraPresenter(CameraNavUi ui, CameraNavDoc doc,  View view) {
        super(ui, doc, view);
        isCameraEnabled = canEnableTheCamera();
        isCroppingEnabled = canCropTheImage();
    }

    /**
     * Returns false when the document has no editing block. Otherwise the cropping "enabled" value
     * is converted with true as the default, so a missing value counts as enabled.
     */
    @VisibleForTesting
    public boolean canCropTheImage() {

        /* no crop config at param editing */

        if (getNavDoc() != null && getNavDoc().getEditing() != null) {

            Object croppingObj = CouchTyper.toMap(getNavDoc().getEditing().get("cropping")).get("enabled");

            return couchTyperToBoolean(croppingObj, true);
        }

        return false;
    }

    /**
     * Also stores the camera map as a side effect. The result is false when the map or its
     * "enabled" key is missing; otherwise the value is cast straight to boolean.
     */
    @VisibleForTesting
    public boolean canEnableTheCamera() {

        /* check if the doc has camera */
        cameraMap = getNavDoc().getDataSource().getCamera();
        return cameraMap != null && cameraMap.get("enabled") != null ?(boolean) cameraMap.get("enabled"): false;
    }

    /**
     * False only when the data source default is exactly "library". setupCamera then skips the
     * preview, shutter and camera selection.
     */
    @VisibleForTesting
    public boolean canUseTheCamera() {

        /* check if default=library */
        return !getNavDoc().getDataSource().getDefault().equals("library");

    }

    /**
     * setupViews runs first so labels, library visibility and crosshair values exist before the
     * camera opens. The camera is opened only when no permission request was just started.
     */
    public void uiStarted() {
        /* load setting for the cameraPreview */
        setupViews();

        final CameraNavUi ui = getUi();

        if (ui != null) {
            if (isPhotoSelected) {
                ui.showPreviewBar(true);
            } else {
                if (!requestCameraPermissionIfNeeded()) {
                    openCamera();
                }
                ui.showSelectionBar(true);
            }
            ui.themeViews(getNavThemeDirectives());
        }
    }

    /**
     * Returns true when it has started a permission request. Callers treat that as "skip the
     * camera action for now".
     */
    @VisibleForTesting
    public boolean requestCameraPermissionIfNeeded() {
        final CameraNavUi ui = getUi();
        if (ui != null && ui.needsCameraPermission()) {
            ui.requestCameraPermission();
            return true;
        }

        return false;
    }

    @Override
    public void reThemeViews() {
        super.reThemeViews();
        themeViews();
    }

    /**
     * Library path. While the view exists, the library button is re-enabled for any result. On a
     * successful pick, the preview is released and the buttons stay disabled until
     * onPhotoProcessorSuccess re-enables them.
     */
    public void activityResult(@Nullable PrireRoActivity activity, int requestCode, int resultCode, Intent data) {
        CameraNavUi ui = getUi();

        if (ui != null) {
            View view = ui.getView();

            if (view != null) {

                ui.enableLibraryButton(true);

                if (requestCode == GET_LIBRARY_PHOTO && resultCode == Activity.RESULT_OK) {

                    // Reached only for RESULT_OK, where the intent is expected to carry the picked
                    // image's URI.
                    Uri photoUri = data.getData();

                    /* Prepare UI for image preview */
                    ui.photoTaken();
                    ui.releaseCameraPreview();
                    ui.showPreviewBar(true);
                    ui.showProgressBar();
                    ui.enablePreviewButtons(false);
                    ui.enableSelectionButtons(false);

                    isPhotoTaken = true;

                    File destFile = new File(ui.getPictureDir(), PROFILE_PHOTO_JPG);

                    // Passes the URI and null bytes, the reverse of createPhotoProcessor. The
                    // preview rotation, facing, size and crosshair coordinates are taken from the
                    // now-released preview.
                    new PhotoProcessor(activity, destFile, photoUri,
                        this,
                        null,
                        isCroppingEnabled,
                        ui.getCameraPreviewRotationAngle(),
                        ui.isFrontFacingCamera(),
                        ui.getCameraPreviewMeasuredWidth(),
                        ui.getCameraPreviewMeasuredHeight(),
                        ui.getPaxCrossHairsViewCroppingCoordinates(),
                        view.getHeight(),
                        view.getWidth()
                    ).execute();
                }
            }
        }
    }

    public void libraryButtonClicked() {
        CameraNavUi ui = getUi();

        if (ui != null) {
            ui.requestImageFromGallery();
        }
    }

    /**
     * Reopens the camera after a configuration change only while no photo is shown, so a selected
     * photo is not replaced by the preview.
     */
    public void configurationChanged() {

        if (!isPhotoSelected) {
            openCamera();
        }

    }

    @Override
    public NavFragmentView.NavFragmentViewHolder getViewHolder() {
        return null;
    }

    public void doneButtonClicked() {
        savePhoto();
    }

    @VisibleForTesting
    public String findTranslation(String key) {
        return trHelper.find(key);
    }

    @VisibleForTesting
    public boolean couchTyperToBoolean(Object object, boolean defaultValue) {
        return CouchTyper.toBoolean(object, defaultValue);
    }

    @VisibleForTesting
    public int couchTyperToInt(Object object) {
        return CouchTyper.toInt(object);
    }


    @VisibleForTesting
    public String couchTyperToString(Object object) {
        return CouchTyper.toString(object);
    }


    @Nullable
    @VisibleForTesting
    public File getProfilePhotoFile() {
        CameraNavUi ui = getUi();
        if (ui != null) {
            return new File(ui.getPictureDir(), PROFILE_PHOTO_JPG);
        }
        return null;
    }

    /**
     * Maps "photo_filepath" to a File object, not a String. For example, a picture directory of /p
     * yields /p/savedphoto.jpg.
     */
    @VisibleForTesting
    public RenderValues generateSavePhotoRenderValues(File pictureDir) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("photo_filepath", new File(pictureDir, "savedphoto" + ".jpg"));
        return new RenderValues(map);
    }

    /**
     * Runs inside the SimpleTask started by executeSavePhotoTask. It writes nothing itself and
     * only hands the render values to the UI.
     */
    @VisibleForTesting
    public void savePhotoTask() {
        CameraNavUi ui = getUi();

        if (ui != null) {
            ui.photoSaved(generateSavePhotoRenderValues(ui.getPictureDir()));
        }
    }

    /**
     * Selection buttons are disabled first so a second tap cannot start another task. Only
     * exceptions thrown while starting the task reach the catch, which restores the buttons and
     * the preview bar.
     */
    @VisibleForTesting
    public void savePhoto() {
        CameraNavUi ui = getUi();

        if (ui != null) {
            try {
                ui.enableSelectionButtons(false);
                executeSavePhotoTask();
            } catch (Exception ex) {
                logWarning(ex);
                ui.displayToast(getTrHelper().find("general.error"));
                ui.enableSelectionButtons(true);
                ui.showPreviewBar(true);
            }
        }

    }

    @VisibleForTesting
    public void logWarning(Exception ex) {
        Timber.w(ex);
    }

    @VisibleForTesting
    public void executeSavePhotoTask() throws Exception {
        new SimpleTask() {
            @Override
            protected void doInBackground() {
                savePhotoTask();
            }
        }.execute();
    }

    /**
     * Hides the photo before recycling its bitmap, clears the selection flag, and then reopens the
     * camera. A device without a camera gets the no-camera layout first.
     */
    public void retakeButtonClicked() {
        CameraNavUi ui = getUi();

        if (ui != null) {
            ui.enableRetakePictureButton(false);
            isPhotoTaken = false;

            ui.hidePhoto();

            if (!hasCamera()) {
                setNoCameraMode();
            }

            isPhotoSelected = false;

            this.recycleUserPhotoBitmap();

            openCamera();
        }
    }

    @VisibleForTesting
    public int getNumberOfAvailableCameras() {
        return Camera.getNumberOfCameras();
    }

    /**
     * switchCamera stores the new index before openCamera, because setupCamera reuses a non-null
     * cameraIndex instead of choosing the default.
     */
    public void selectCameraButtonClicked() {
        CameraNavUi ui = getUi();

        if (ui != null) {
            if (!requestCameraPermissionIfNeeded()) {
                ui.enableSelectCameraButton(false);
                switchCamera();
                openCamera();
            }
        }
    }

    @VisibleForTesting
    public void switchCamera() {
        CameraNavUi ui = getUi();

        if (ui != null) {
            cameraIndex = ui.switchCameraPreview();
        }
    }

    /**
     * The captured bytes come back through pictureTaken, which starts processing.
     */
    public void shutterButtonClicked() {
        CameraNavUi ui = getUi();

        if (ui != null) {
            if (!requestCameraPermissionIfNeeded()) {
                ui.showProgressBar();
                ui.takeCameraPreviewPicture();
            }
        }
    }

    /**
     * Returns true when the press is consumed by the warning dialog. That needs a UI, the
     * document's cancel-warning flag, and a taken photo.
     */
    public boolean backPressed() {
        CameraNavUi ui = getUi();

        if (ui != null && getNavDoc().isShowsCancelWarning() && isPhotoTaken) {
            ui.showWarningPhotoDialog();
            return true;
        }
        return false;
    }

    /**
     * The three steps run in order on the calling thread. An exception in the first or second step
     * skips the success step, and the error step only hides progress and re-enables buttons.
     */
    public void openCamera() {

        try {

            openCameraOnPreExecute();
            openCameraDoInBackground();
            openCameraOnSuccess();

        } catch (Exception e) {
            Timber.e(e);
            openCameraOnError();
        }

    }

    /**
     * Releases any old preview before creating a new one. setupCamera applies index, flash and
     * torch before the listener is registered.
     */
    @VisibleForTesting
    public void openCameraOnPreExecute() {
        CameraNavUi ui = getUi();
        if (ui != null) {
            ui.enableSelectionButtons(false);
            ui.enablePreviewButtons(false);
            ui.releaseCameraPreview();
            ui.showProgressBar();
            ui.createCameraPreview();
            setupCamera();
            ui.registerCameraPreviewListener();
        }
    }

    /**
     * Marks the camera enabled only after the preview opened without throwing, then sizes the
     * crosshairs from the stored settings.
     */
    @VisibleForTesting
    public void openCameraDoInBackground() {
        CameraNavUi ui = getUi();
        if (ui != null) {
            ui.openCameraPreview();
            isCameraEnabled = true;
            ui.setPaxCrossHairsSize(
                couchTyperToString(crosshairsRatio),
                couchTyperToInt(crosshairsMinHorizontalPadding),
                couchTyperToInt(crosshairsMinVerticalPadding),
                couchTyperToString(crosshairsBackgroundColor)
            );
        }
    }

    @VisibleForTesting
    public void openCameraOnSuccess() {
        CameraNavUi ui = getUi();
        if (ui != null) {
            ui.addCameraPreview();
            ui.showPaxCrossHairsView();
            ui.hideProgressBar();
            ui.enableSelectionButtons(true);
            ui.enablePreviewButtons(true);
        }
    }

    @VisibleForTesting
    public void openCameraOnError() {
        CameraNavUi ui = getUi();
        if (ui != null) {
            ui.hideProgressBar();
            ui.enableSelectionButtons(true);
            ui.enablePreviewButtons(true);
        }
    }

    @VisibleForTesting
    public boolean hasCamera() {
        return DeviceHelper.hasCamera(PrireRoApplication.getInstance().getApplicationContext());
    }

    @VisibleForTesting
    public int getBackCameraIndex() {
        return CameraPreview.CameraType.fromString("back").index;
    }

    @VisibleForTesting
    public int getFrontCameraIndex() {
        return CameraPreview.CameraType.fromString("front").index;
    }

    /**
     * When the camera is usable, the toggle appears only if more than one camera is allowed and
     * the device has more than one. The first open selects front if the first allowed entry is
     * "front", otherwise back. For example, ["front","back"] on a two-camera device shows the
     * toggle and selects front. Flash and torch modes are set even when the camera is not usable.
     */
    @VisibleForTesting
    public void setupCamera() {
        CameraNavUi ui = getUi();

        if (ui != null) {
            if (canUseTheCamera()) {
                ui.showCameraPreview();
                ui.showShutterButton(true);

                /* Setup of settings */
                ArrayList<String> allowedCameraSettings = (ArrayList<String>) cameraMap.get("allowed");

                if (allowedCameraSettings.size() > 1 && getNumberOfAvailableCameras() > 1) {
                    ui.showCameraSelection(true);
                }

                if (cameraIndex == null) {
                    if (allowedCameraSettings.get(0).equals(FRONT_CAMERA)) {
                        ui.selectFrontCamera(allowedCameraSettings, CameraPreview.CameraType.fromString(FRONT_CAMERA).label);
                        cameraIndex = getFrontCameraIndex();
                    } else {
                        ui.selectBackCamera(allowedCameraSettings, CameraPreview.CameraType.fromString(BACK_CAMERA).label);
                        cameraIndex = getBackCameraIndex();
                    }
                }

                ui.setCameraPreviewIndex(cameraIndex);
            }

            ui.setCameraPreviewFlashMode((String) cameraMap.get("flash"));
            ui.setCameraPreviewTorchMode((String) cameraMap.get("led"));
        }
    }

    @VisibleForTesting
    public void setCameraMap(Map<String, Object> map) {
        this.cameraMap = map;
    }

    /**
     * Acts only when the data source has a library map. A missing "enabled" key hides the button.
     */
    @VisibleForTesting
    public void showLibraryButtonEventually() {
        DataSource dataSource = getNavDoc().getDataSource();

        if (dataSource.getLibrary() != null) {
            Map<String, Object> library = dataSource.getLibrary();
            CameraNavUi ui = getUi();

            if (ui != null && library != null) {
                ui.showLibraryButton(library.get("enabled") != null ? (boolean) library.get("enabled") : false);
            }
        }
    }

    /**
     * No-camera mode is applied last, so it shows the library button even if the document disabled
     * it.
     */
    @Override
    public void setupViews() {
        showLibraryButtonEventually();
        setupCrosshairsView();

        final CameraNavUi ui = getUi();

        if (ui != null) {
            ui.setSelectCameraButtonLabel(translateWithoutOverride("toggle_camera"));
            ui.setLibraryButtonLabel(translateWithoutOverride("choose_from_library"));
            ui.setDoneButtonLabel(findTranslation("general.save"));
        }

        if (!hasCamera()) {
            setNoCameraMode();
        }
    }

    /**
     * Runs only when both camera and cropping are enabled. Any missing nested map or bad cast
     * makes the catch overwrite all four values with defaults, including any already parsed.
     */
    @VisibleForTesting
    public void setupCrosshairsView() {

        if (isCameraEnabled && isCroppingEnabled) {
            try {
                crosshairsRatio = CouchTyper.toString(((Map) getNavDoc().getEditing().get("cropping")).get("aspect_ratio"));
                crosshairsBackgroundColor = CouchTyper.toString(((Map) getNavDoc().getEditing().get("cropping")).get("background_color"));
                crosshairsMinHorizontalPadding = CouchTyper.toInt(((Map) ((Map) getNavDoc().getEditing().get("cropping")).get("padding")).get("horizontal"));
                crosshairsMinVerticalPadding = CouchTyper.toInt(((Map) ((Map) getNavDoc().getEditing().get("cropping")).get("padding")).get("vertical"));
            } catch (Exception ex) {
                // defaults
                crosshairsRatio = "1x1";
                crosshairsBackgroundColor = "#99000000";
                crosshairsMinHorizontalPadding = 0;
                crosshairsMinVerticalPadding = 0;

                // Log ex
                Timber.w("Impossible to parse editing: " + ex);
            }
        }
    }

    @VisibleForTesting
    public boolean getIsPhotoTaken() {
        return this.isPhotoTaken;
    }

    @VisibleForTesting
    public void setIsPhotoTaken(boolean state) {
        isPhotoTaken = state;
    }

    @VisibleForTesting
    public boolean getIsPhotoSelected() {
        return this.isPhotoSelected;
    }

    @VisibleForTesting
    public void setIsPhotoSelected(boolean state) {
        isPhotoSelected = state;
    }

    @VisibleForTesting
    public boolean getIsCameraEnabled() {
        return this.isCameraEnabled;
    }

    @VisibleForTesting
    public void showPhoto(Bitmap photo) {
        CameraNavUi ui = getUi();

        if (ui != null) {
            ui.showUserPhoto(photo);
            ui.stopCameraPreview();
            ui.hideCameraPreview();
            ui.showPreviewBar(true);
        }

    }

    /**
     * A null bitmap means processing failed: an error dialog is shown, the selection is cleared
     * and the selection bar returns. A non-null bitmap becomes the owned photo and is shown.
     */
    @VisibleForTesting
    public void setPreviewPhoto(Bitmap bitmap) {

        if (bitmap != null) {
            userPhotoBitmap = bitmap;

            isPhotoSelected = true;

            showPhoto(bitmap);
        } else {

            CameraNavUi ui = getUi();

            if (ui != null) {
                Timber.e("Failed to save temporary bitmap -- Async task failed");
                ui.showErrorDialog(1240, "camera_nav.take_photo_failed");

                userPhotoBitmap = null;
                isPhotoSelected = false;
                ui.showSelectionBar(true);
            }
        }
    }

    @VisibleForTesting
    public void setUserPhotoBitmap(@NonNull Bitmap bitmap) {
        this.userPhotoBitmap = bitmap;
    }

    /*
     * Recycles the bitmap explicitly instead of only dropping the reference.
     */
    @VisibleForTesting
    public void recycleUserPhotoBitmap() {
        // Nulling after recycle keeps a later call from recycling the same bitmap twice.
        if (userPhotoBitmap != null) {
            userPhotoBitmap.recycle();
            userPhotoBitmap = null;
        }
    }

    /**
     * Camera path. Progress is hidden and isPhotoTaken set before processing starts, so
     * backPressed can warn while the photo is still being processed.
     */
    public void pictureTaken(Context context, byte[] data) {
        CameraNavUi ui = getUi();

        if (ui != null) {
            ui.hideProgressBar();
            isPhotoTaken = true;
            initPhotoProcessor(context, data, getProfilePhotoFile());
        }
    }

    /**
     * Nothing is started when createPhotoProcessor returns null, which happens when the UI or its
     * view is gone.
     */
    @VisibleForTesting
    public void initPhotoProcessor(Context context, byte[] data, File destinationFile) {
        PhotoProcessor photoProcessor = createPhotoProcessor(context, this, data, destinationFile);

        if (photoProcessor != null) {
            executePhotoProcessor(photoProcessor);
        }
    }

    @VisibleForTesting
    public void executePhotoProcessor(PhotoProcessor photoProcessor) {
        photoProcessor.execute();
    }

    /**
     * Passes null as the URI and the raw bytes as data. Geometry comes from the live preview and
     * crosshair view, plus the root view's height and width.
     */
    @VisibleForTesting
    @Nullable
    public PhotoProcessor createPhotoProcessor(Context context, @NonNull PhotoProcessor.PhotoProcessorCallback callback, byte[] data, File destinationFile) {

        final CameraNavUi ui = getUi();

        if (ui != null) {
            final View view = ui.getView();

            if (view != null) {
                return new PhotoProcessor(context, destinationFile, null, callback, data,
                    isCroppingEnabled,
                    ui.getCameraPreviewRotationAngle(),
                    ui.isFrontFacingCamera(),
                    ui.getCameraPreviewMeasuredWidth(),
                    ui.getCameraPreviewMeasuredHeight(),
                    ui.getPaxCrossHairsViewCroppingCoordinates(),
                    view.getHeight(),
                    view.getWidth()
                );
            }
        }

        return null;
    }

    /**
     * Re-enables the buttons disabled during processing, then leaves the null check to
     * setPreviewPhoto.
     */
    @Override
    public void onPhotoProcessorSuccess(@Nullable Bitmap bitmap) {
        CameraNavUi ui = getUi();
        if (ui != null) {
            ui.hideProgressBar();
            ui.enablePreviewButtons(true);
            ui.enableSelectionButtons(true);
            setPreviewPhoto(bitmap);
        }
    }

    @Override
    public void onPhotoProcessorError(@NonNull Throwable throwable) {
    }

    @VisibleForTesting
    public void setCrosshairsBackgroundColor(String crosshairsBackgroundColor) {
        this.crosshairsBackgroundColor = crosshairsBackgroundColor;
    }

    @VisibleForTesting
    public void setCrosshairsRatio(String crosshairsRatio) {
        this.crosshairsRatio = crosshairsRatio;
    }

    @VisibleForTesting
    public void setCrosshairsMinHorizontalPadding(int crosshairsMinHorizontalPadding) {
        this.crosshairsMinHorizontalPadding = crosshairsMinHorizontalPadding;
    }

    @VisibleForTesting
    public void setCrosshairsMinVerticalPadding(int crosshairsMinVerticalPadding) {
        this.crosshairsMinVerticalPadding = crosshairsMinVerticalPadding;
    }

    /**
     * Restores a selected photo after the activity is recreated. The bitmap is non-null here
     * because only setPreviewPhoto sets the flag, and it does so together with the bitmap.
     */
    public void activityCreated() {

        if (isPhotoSelected) {
            showPhoto(userPhotoBitmap);
        }

    }

    /**
     * Replaces the camera UI with the no-camera layout and forces the library button visible as
     * the remaining source.
     */
    @VisibleForTesting
    public void setNoCameraMode() {
        CameraNavUi ui = getUi();

        if (ui != null) {
            ui.showNoCameraLayout();
            ui.hideSelectionBar();
            ui.showLibraryButton(true);
        }
    }

}
