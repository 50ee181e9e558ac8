/*
 * Runs a device camera through the android.hardware.Camera API and mirrors its state into the
 * AndroidCameraInterface native bridge. startCamera opens the camera on the UI thread and waits
 * for the result; it then starts a YV12 preview through CameraPreview2 and pushes field of view,
 * mirroring, landscape state and sensor orientation to native. Zoom, torch and focus-mode calls go
 * to DeviceCameraControl along with the current camera, which may be null. createNativeInterface
 * has to run before startCamera, because openCamera dereferences cameraInterface and the preview
 * does nothing without it. stopCamera, onError and destroy release the camera and clear the shared
 * state.
 */
package com.evvivo.common.camera.internal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;

import androidx.annotation.NonNull;

import com.evvivo.common.camera.CameraSettings;
import com.evvivo.common.camera.CameraSize;
import com.evvivo.common.orientation.internal.OrientationListener;
import com.evvivo.common.startup.StartupConfiguration;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

class DeviceCamera implements Camera.ErrorCallback, CameraLifecycle, CameraController, OrientationListener {

    private static String logTag = "DeviceCamera";
    private final StartupConfiguration configuration;

    private AndroidCameraInterface cameraInterface;
    private DeviceCameraControl cameraControl;
    private CameraPreview2 cameraPreview;
    private CameraCallback callback;
    private Context context;
    /**
     * Camera currently in use; startCamera refuses to run again while this is non-null, and every
     * point-of-interest call needs it.
     */
    private Camera camera = null;
    private final int textureId;

    /**
     * Set only after the preview has started; acquireCamera returns it instead of opening a new
     * camera, and the failure path in startCamera uses it to tell whether the preview must be
     * stopped.
     */
    private Camera openedCamera = null;
    /**
     * Set as soon as startCamera begins an attempt on an Activity context; destroy and
     * setCameraPosition read it to decide whether to stop or restart.
     */
    private boolean started = false;
    /**
     * -1 means no rotation has been recorded yet, so the first setDisplayRotation call always
     * takes effect.
     */
    private int displayRotation = -1;

    /**
     * Only stores collaborators and an initial preview size; the native bridge is attached later
     * by createNativeInterface, and no camera is opened here.
     */
    DeviceCamera(Context context, StartupConfiguration configuration, CameraCallback callback, int textureId) {
        this.context = context;
        cameraControl = new DeviceCameraControl(configuration.getCameraPosition());
        cameraPreview = new CameraPreview2();
        cameraPreview.setPictureSize(CameraUtils.getPreviewSize(
                this.context,
                configuration.getCameraResolution(),
                configuration.getCameraPosition(),
                false)
        );
        this.callback = callback;
        this.textureId = textureId;
        this.configuration = configuration;
    }

    private Camera acquireCamera() {
        if (this.openedCamera != null) {
            return this.openedCamera;
        } else {
            return openCamera();
        }
    }

    /**
     * Chooses a camera id by facing: when a specific position is requested and more than one
     * camera exists, the first camera whose facing matches is used; otherwise, or when none
     * matches, id 0 is used. 0 and 1 are the values of CAMERA_FACING_BACK and CAMERA_FACING_FRONT,
     * so BACK searches for facing 0.
     */
    private Camera openCamera() {
        CameraSettings.CameraPosition position = cameraControl.getCameraPosition();
        int facing = -1;
        int cameraId = 0;
        int numOfCams = Camera.getNumberOfCameras();
        if (position != CameraSettings.CameraPosition.DEFAULT && numOfCams > 1) {
            facing = position == CameraSettings.CameraPosition.BACK ? 0 : 1;
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int camIdx = 0; camIdx < numOfCams; camIdx++) {
                Camera.getCameraInfo(camIdx, cameraInfo);
                if (cameraInfo.facing == facing) {
                    cameraId = camIdx;
                    break;
                }
            }
        }

        // The stored position and default are rewritten to the facing of the camera actually
        // chosen, so a FRONT request on a device whose only camera faces back ends up recorded as
        // BACK.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);

        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            cameraControl.setDefaultPosition(CameraSettings.CameraPosition.FRONT);
            cameraControl.setCameraPosition(CameraSettings.CameraPosition.FRONT);
            cameraInterface.setCameraPosition(false);
        } else {
            cameraControl.setDefaultPosition(CameraSettings.CameraPosition.BACK);
            cameraControl.setCameraPosition(CameraSettings.CameraPosition.BACK);
            cameraInterface.setCameraPosition(true);
        }

        return Camera.open(cameraId);
    }

    /**
     * Scans all cameras and sends native two flags: whether some back camera reports orientation
     * 270 and whether some front camera reports orientation 90.
     */
    private void configureSensorPositioning() {
        int numOfCams = Camera.getNumberOfCameras();

        boolean backCameraPresent = false;
        boolean frontCameraPresent = false;

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int cameraIndex = 0; cameraIndex < numOfCams; cameraIndex++) {
            Camera.getCameraInfo(cameraIndex, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK && cameraInfo.orientation == 270) {
                // facing back and inverted is present
                backCameraPresent = true;
            }
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && cameraInfo.orientation == 90) {
                // facing front and not inverted is present
                frontCameraPresent = true;
            }
        }
        cameraInterface.setSensorPositioning(backCameraPresent, frontCameraPresent);
    }

    /**
     * Does nothing until both the native bridge and a camera exist. Uses the first supported
     * picture size, or the preview size when the list is null, and passes zoom as a percentage
     * (zoom 2.0 becomes 200). Only the first element of the result reaches native.
     */
    private void updateFieldOfView() {
        if (cameraInterface != null && camera != null) {
            CameraSize pictureSize;
            if (camera.getParameters().getSupportedPictureSizes() == null) {
                pictureSize = cameraPreview.getPreviewSize();
            } else {
                Camera.Size rawSize = camera.getParameters().getSupportedPictureSizes().get(0);
                pictureSize = new CameraSize(rawSize.width, rawSize.height);
            }
            float[] fov = CameraUtils.calculateFieldOfView(camera.getParameters().getHorizontalViewAngle(), camera.getParameters().getVerticalViewAngle(), getZoom() * 100.0f, cameraPreview.getPreviewSize(), pictureSize);
            cameraInterface.updateCameraFieldOfView(fov[0]);
        }
    }

    @Override
    public CameraSettings.CameraFocusMode getFocusMode() {
        return cameraControl.getFocusMode(camera);
    }

    @Override
    public String[] getSupportedFocusModes() {
        return cameraControl.getSupportedFocusModes(camera);
    }

    /**
     * Releases the camera and resets state like stopCamera, but does not notify the callback or
     * the native interface.
     */
    @Override
    public void onError(int error, Camera camera) {
        if (this.camera != null) {
            cameraPreview.stopPreview(this.camera);
            this.camera.release();
            this.camera = null;
            this.openedCamera = null;
            this.started = false;
        }
    }

    /**
     * Calls cameraInterface without a null check, so createNativeInterface must already have run.
     */
    @Override
    public void destroy() {
        if (started) {
            stopCamera();
        }
        cameraInterface.destroyNative();
    }

    /**
     * Wraps the native instance, hands it the target texture id and shares it with the preview,
     * which feeds it every frame; the returned pointer identifies the native side.
     */
    @Override
    public long createNativeInterface(long instance) {
        cameraInterface = new AndroidCameraInterface(instance);
        cameraInterface.setTargetTextureId(textureId);
        cameraPreview.setCameraInterface(cameraInterface);
        return cameraInterface.getNativePtr();
    }

    /**
     * No-op when no camera is open. The preview is stopped before release because stopPreview
     * still calls methods on the camera.
     */
    @Override
    public void stopCamera() {
        if (camera != null) {
            cameraPreview.stopPreview(camera);
            camera.release();
            openedCamera = null;
            camera = null;
            started = false;
            callback.onCameraReleased();
            cameraInterface.stopCamera();
        }
    }

    /**
     * Returns false when a camera is already open or the context is not an Activity. Otherwise the
     * camera is opened on the UI thread while the calling thread blocks until the runnable reports
     * done; when called from the UI thread itself, runOnUiThread runs the runnable immediately, so
     * the done flag is set before the wait loop starts.
     */
    @Override
    public boolean startCamera() {
        if (camera != null) {
            return false;
        }

        if (context instanceof Activity) {
            started = true;
            final Activity activity = (Activity) context;
            final AtomicBoolean isOpeningCameraDone = new AtomicBoolean(false);
            final AtomicBoolean isOpeningCameraSuccess = new AtomicBoolean(false);

            final Runnable openCameraRunnable = new Runnable() {
                @Override
                public void run() {
                    // Locks the runnable object itself, the same monitor the caller waits on, and
                    // every path below sets the done flag and calls notifyAll.
                    synchronized (this) {
                        try {
                            // Recomputed here because setCameraPosition may have changed the
                            // position since construction.
                            CameraSize previewSize = CameraUtils.getPreviewSize(
                                    context,
                                    configuration.getCameraResolution(),
                                    cameraControl.getCameraPosition(),
                                    false
                            );

                            cameraPreview.setPictureSize(previewSize);
                            camera = acquireCamera();
                            // Cleared until the preview starts, so that the exception handler only
                            // stops a preview that was really started.
                            openedCamera = null;

                            if (camera != null) {
                                camera.setErrorCallback(DeviceCamera.this);

                                cameraPreview.startPreview(camera);
                                openedCamera = camera;

                                List<String> antibandingModes = camera.getParameters().getSupportedAntibanding();
                                if (antibandingModes != null) {
                                    if (antibandingModes.contains(Camera.Parameters.ANTIBANDING_AUTO)) {
                                        camera.getParameters().setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
                                    }
                                }

                                // Runs after startPreview because it reads the preview size that
                                // startPreview sets.
                                updateFieldOfView();
                                cameraInterface.setCoreRendering(true);
                                cameraInterface.setCameraLandscape(CameraUtils.isLandscape(context));

                                cameraInterface.setCameraMirrored(
                                        cameraControl.getCameraPosition() == CameraSettings.CameraPosition.FRONT
                                );
                                configureSensorPositioning();

                                // Applies the configured focus settings; the manual focus distance
                                // only logs in this class.
                                setFocusMode(configuration.getCameraFocusMode());
                                setManualFocusDistance(configuration.getCameraManualFocusDistance());

                                callback.onCameraOpen();

                                isOpeningCameraDone.set(true);
                                isOpeningCameraSuccess.set(true);
                                notifyAll();
                            } else {
                                Log.e(logTag, "startCamera: opened camera is null.");
                                isOpeningCameraDone.set(true);
                                isOpeningCameraSuccess.set(false);
                                notifyAll();
                            }
                        } catch (Exception e) {
                            if (camera != null) {
                                if (openedCamera != null) {
                                    cameraPreview.stopPreview(camera);
                                }
                                camera.release();
                            }
                            camera = null;
                            openedCamera = null;
                            Log.e(logTag, "startCamera: Exception while up Camera: " + e.getMessage() + ".");
                            isOpeningCameraDone.set(true);
                            isOpeningCameraSuccess.set(false);
                            notifyAll();
                        }
                    }
                }
            };

            activity.runOnUiThread(openCameraRunnable);
            // The loop re-checks the done flag, so a wakeup before the runnable has finished goes
            // back to waiting.
            synchronized (openCameraRunnable) {
                while (!isOpeningCameraDone.get()) {
                    try {
                        openCameraRunnable.wait();
                    } catch (InterruptedException ex) {
                        isOpeningCameraSuccess.set(false);
                    }
                }
            }
            // On failure the callback hears onCameraOpenAbort; on success the runnable has already
            // called onCameraOpen.
            if (!isOpeningCameraSuccess.get()) {
                callback.onCameraOpenAbort();
            }
            return isOpeningCameraSuccess.get();
        } else {
            Log.e(logTag, "startCamera: mActivityContext is not an activity context.");
            return false;
        }
    }

    @Override
    public boolean isSupportedOnDevice() {
        return false;
    }

    @Override
    public boolean isTorchOn() {
        return cameraControl.isFlashOn(camera);
    }

    @Override
    public float getZoom() {
        return cameraControl.getZoom(camera);
    }

    @Override
    public float getMaxZoom() {
        return cameraControl.getMaxZoom(camera);
    }

    @Override
    public String[] getSupportedCameraPositions() {
        return cameraControl.getAvailableCameraPositions();
    }

    @Override
    public CameraSettings.CameraPosition getCameraPosition() {
        return cameraControl.getCameraPosition();
    }

    @Override
    public float getFocusDistance() {
        Log.i(logTag, "Only Camera2 supports setting the camera focus distance manually.");
        return 0;
    }

    @Override
    public void setManualFocusDistance(float distance) {
        Log.i(logTag, "Only Camera2 supports setting the camera focus distance manually.");
    }

    @Override
    public void setTargetTextureId2(int textureId) {
        if (cameraInterface != null) {
            cameraInterface.setTargetTextureId(textureId);
        }
    }

    /**
     * The native bridge maps the screen point into camera coordinates, and null means the point
     * cannot be mapped. Camera.Area uses a -1000..1000 square for the metering rectangle, and 1000
     * is the highest allowed weight; the current zoom is passed when sizing the area.
     */
    @Override
    public void setExposurePointOfInterest(Point point) {
        if (this.camera == null) {
            Log.e(logTag, "setExposurePointOfInterest is not available when the camera is not started.");
            return;
        }

        float[] pointOfInterest = cameraInterface.convertScreenCoordinateToCameraCoordinate(point.x, point.y);
        if (pointOfInterest == null) {
            return;
        }
        Camera.Parameters parameters = this.camera.getParameters();
        // if not supported don't set metering areas
        if (parameters.getMaxNumMeteringAreas() < 1) {
            Log.e(logTag, "setExposurePointOfInterest is not supported on this device.");
            return;
        }
        PointF pointToRemap = new PointF(pointOfInterest[0], pointOfInterest[1]);
        Rect containerRect = new Rect(-1000, -1000, 1000, 1000);

        Rect newMeteringArea = CameraUtils.calculateTapArea(pointToRemap, containerRect, getZoom());

        parameters.setMeteringAreas(Collections.singletonList(new Camera.Area(newMeteringArea, 1000)));
        this.camera.setParameters(parameters);
    }

    @Override
    public void setTorch(boolean enable) {
        cameraControl.setTorch(camera, enable);
    }

    /**
     * Field of view is recomputed because it depends on the zoom value.
     */
    @Override
    public void setZoom(float zoomValue) {
        cameraControl.setZoom(camera, zoomValue);
        updateFieldOfView();
    }

    /**
     * Acts when the request names a concrete position different from the current one, or whenever
     * the current position differs from the recorded default, whatever is requested. Example:
     * current BACK with default BACK and request DEFAULT changes nothing; current FRONT with
     * default BACK and request DEFAULT restarts. When started, the camera is stopped and reopened
     * so openCamera picks the new facing.
     */
    @Override
    public void setCameraPosition(@NonNull CameraSettings.CameraPosition cameraPosition) {
        if ((cameraControl.getCameraPosition() != cameraPosition && cameraPosition != CameraSettings.CameraPosition.DEFAULT)
                || (cameraControl.getCameraPosition() != cameraControl.getDefaultPosition())) {
            cameraControl.setCameraPosition(cameraPosition);
            if (started) {
                stopCamera();
                startCamera();
            }
        }
    }

    @Override
    public void setFocusMode(@NonNull CameraSettings.CameraFocusMode focusMode) {
        cameraControl.setFocusMode(camera, focusMode);
    }

    /**
     * Cancels any autofocus in progress, switches to FOCUS_MODE_AUTO with one focus area in the
     * same -1000..1000 space, then reads the mode back. If the device kept AUTO, getFocusMode
     * reports ONCE and a single autofocus pass runs; exceptions from that pass are printed and
     * swallowed.
     */
    @Override
    public void setFocusPointOfInterest(Point point) {
        if (this.camera == null) {
            Log.e(logTag, "setFocusPointOfInterest is not available when the camera is not started.");
            return;
        }

        float[] pointOfInterest = cameraInterface.convertScreenCoordinateToCameraCoordinate(point.x, point.y);
        if (pointOfInterest == null) {
            return;
        }

        Camera.Parameters parameters = this.camera.getParameters();
        // if not supported don't set focus areas
        if (parameters.getMaxNumFocusAreas() < 1) {
            Log.e(logTag, "setFocusPointOfInterest is not supported on this device.");
            return;
        }
        this.camera.cancelAutoFocus();

        PointF pointToRemap = new PointF(pointOfInterest[0], pointOfInterest[1]);
        Rect containerRect = new Rect(-1000, -1000, 1000, 1000);

        Rect newFocusArea = CameraUtils.calculateTapArea(pointToRemap, containerRect, getZoom());

        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        parameters.setFocusAreas(Collections.singletonList(new Camera.Area(newFocusArea, 1000)));
        this.camera.setParameters(parameters);

        if (getFocusMode() == CameraSettings.CameraFocusMode.ONCE) {
            try {
                camera.autoFocus(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * After the first value, this only updates when the rotation changes by an odd amount: 0 to 1
     * updates, 0 to 2 is ignored. Java's remainder keeps the sign, so a change of -1 gives -1,
     * which is still non-zero and also updates.
     */
    @Override
    public void setDisplayRotation(int displayRotation) {
        if (this.displayRotation == -1 || (displayRotation - this.displayRotation) % 2 != 0) {
            this.displayRotation = displayRotation;
            updateFieldOfView();
        }
    }
}
