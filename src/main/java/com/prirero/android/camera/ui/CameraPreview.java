package com.prirero.android.camera.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.List;

/**
 * The live image of one of the device's cameras (Camera1), shown on a surface. The camera is
 * chosen by its facing ({@link CameraType#index}), opened with open(), shown as soon as the surface
 * exists, and released with release().
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * The cameras a screen can ask for, by the name nav documents use; index is the camera facing
     * of Camera.CameraInfo.
     */
    public enum CameraType {
        BACK(Camera.CameraInfo.CAMERA_FACING_BACK, "back"),
        FRONT(Camera.CameraInfo.CAMERA_FACING_FRONT, "front");

        public final int index;
        public final String label;

        CameraType(int index, String label) {
            this.index = index;
            this.label = label;
        }

        /** "front" (any case) is the front camera, anything else the back one. */
        @NonNull
        public static CameraType fromString(@Nullable String name) {
            return FRONT.label.equalsIgnoreCase(name) ? FRONT : BACK;
        }

        @NonNull
        public static CameraType fromIndex(int index) {
            return index == FRONT.index ? FRONT : BACK;
        }
    }

    /** Told when the preview runs and when the camera fails. */
    public interface Listener {
        void onPreviewStarted();

        void onCameraError(@NonNull Exception error);
    }

    private Camera camera;
    private int cameraId = -1;
    private CameraType cameraType = CameraType.BACK;
    private String flashMode;
    private String torchMode;
    private boolean surfaceReady;
    private boolean previewing;
    private Listener listener;

    public CameraPreview(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    /** The facing of the camera to open ({@link CameraType#index}); takes effect on the next open(). */
    public void setCameraIndex(int index) {
        cameraType = CameraType.fromIndex(index);
    }

    public int getCameraIndex() {
        return cameraType.index;
    }

    /** A Camera.Parameters.FLASH_MODE_* value ("auto", "on", "off"), or null to leave it. */
    public void setFlashMode(@Nullable String flashMode) {
        this.flashMode = flashMode;
    }

    /** "on" keeps the light on while previewing (FLASH_MODE_TORCH); anything else leaves it. */
    public void setTorchMode(@Nullable String torchMode) {
        this.torchMode = torchMode;
    }

    /**
     * Opens the camera of the chosen facing (or the first camera when none faces that way) and
     * starts the preview once the surface exists.
     *
     * @throws IllegalStateException when the device has no camera
     * @throws RuntimeException when the camera cannot be opened (e.g. in use)
     */
    public void open() {
        release();
        final int count = Camera.getNumberOfCameras();
        if (count == 0) {
            throw new IllegalStateException("The device has no camera");
        }
        cameraId = 0;
        final Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < count; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == cameraType.index) {
                cameraId = id;
                break;
            }
        }
        Camera.getCameraInfo(cameraId, info);
        cameraType = CameraType.fromIndex(info.facing);
        camera = Camera.open(cameraId);
        camera.setDisplayOrientation(getDisplayOrientation(info));
        applyLightModes();
        if (surfaceReady) {
            startPreview();
        }
    }

    private void applyLightModes() {
        final Camera.Parameters parameters = camera.getParameters();
        final List<String> supported = parameters.getSupportedFlashModes();
        String mode = flashMode;
        if ("on".equalsIgnoreCase(torchMode)) {
            mode = Camera.Parameters.FLASH_MODE_TORCH;
        }
        if (mode != null && supported != null && supported.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    private void startPreview() {
        if (camera == null || previewing) {
            return;
        }
        try {
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
            previewing = true;
            if (listener != null) {
                listener.onPreviewStarted();
            }
        } catch (IOException | RuntimeException e) {
            if (listener != null) {
                listener.onCameraError(e);
            }
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
        }
        previewing = false;
    }

    /** Stops the preview and frees the camera for other apps; open() takes it again. */
    public void release() {
        stopPreview();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /** The open camera (e.g. for a recorder, which unlocks it), or null. */
    @Nullable
    public Camera getCamera() {
        return camera;
    }

    /** The id of the open camera, -1 before the first open(). */
    public int getCameraId() {
        return cameraId;
    }

    public boolean isOpen() {
        return camera != null;
    }

    /**
     * Switches to the other facing and returns its index; the caller opens the camera again.
     */
    public int switchCamera() {
        cameraType = cameraType == CameraType.BACK ? CameraType.FRONT : CameraType.BACK;
        return cameraType.index;
    }

    /** Takes a photo; the callback receives the JPEG bytes. The preview stops meanwhile. */
    public void takePicture(@NonNull Camera.PictureCallback jpegCallback) {
        if (camera == null) {
            throw new IllegalStateException("The camera is not open");
        }
        camera.takePicture(null, null, jpegCallback);
        previewing = false;
    }

    public boolean isFrontFacing() {
        return cameraType == CameraType.FRONT;
    }

    /**
     * The clockwise angle that turns the camera's photo upright on the screen as it is now.
     */
    public int getRotationAngle() {
        if (cameraId < 0) {
            return 0;
        }
        final Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        final int display = getDisplayDegrees();
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (info.orientation + display) % 360
                : (info.orientation - display + 360) % 360;
    }

    private int getDisplayOrientation(Camera.CameraInfo info) {
        final int display = getDisplayDegrees();
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front image is mirrored: turn the other way.
            return (360 - (info.orientation + display) % 360) % 360;
        }
        return (info.orientation - display + 360) % 360;
    }

    private int getDisplayDegrees() {
        final Activity activity = findActivity(getContext());
        final int rotation = activity == null ? Surface.ROTATION_0 : activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    @Nullable
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        if (previewing && camera != null) {
            camera.stopPreview();
            previewing = false;
        }
        startPreview();
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        surfaceReady = false;
        stopPreview();
    }
}
