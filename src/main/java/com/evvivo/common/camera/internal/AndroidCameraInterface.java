package com.evvivo.common.camera.internal;

import androidx.annotation.Nullable;

import com.evvivo.common.jni.internal.NativeBinding;
import com.evvivo.common.jni.internal.PeerHandles;

/**
 * The core's side of the device camera: it keeps what the camera tells the core (preview size,
 * facing, mounting, field of view, target texture) and the latest preview frame, and maps screen
 * taps to camera coordinates.
 */
public class AndroidCameraInterface implements NativeBinding {

    private final long coreInstance;
    private long nativePtr;

    private int targetTextureId;
    private boolean back = true;
    private boolean backSensorInverted;
    private boolean frontSensorNotInverted;
    private float fieldOfView;
    private boolean coreRendering;
    private boolean landscape;
    private boolean mirrored;
    private boolean running;
    private int previewWidth;
    private int previewHeight;
    private int surfaceWidth;
    private int surfaceHeight;
    private byte[] lastFrame;
    private long frameCount;

    public AndroidCameraInterface(long coreInstance) {
        this.coreInstance = coreInstance;
        createNative();
    }

    @Override
    public long getNativePtr() {
        return nativePtr;
    }

    @Override
    public void createNative() {
        if (nativePtr == 0) {
            nativePtr = PeerHandles.next();
        }
    }

    @Override
    public void destroyNative() {
        stopCamera();
        nativePtr = 0;
    }


    /** The camera was released: no more frames until the next preview size arrives. */
    public synchronized void stopCamera() {
        running = false;
        lastFrame = null;
    }

    public void setTargetTextureId(int textureId) {
        this.targetTextureId = textureId;
    }


    public void setCameraPosition(boolean isBack) {
        this.back = isBack;
    }


    public void setSensorPositioning(boolean backInverted, boolean frontNotInverted) {
        this.backSensorInverted = backInverted;
        this.frontSensorNotInverted = frontNotInverted;
    }

    public void updateCameraFieldOfView(float fieldOfView) {
        this.fieldOfView = fieldOfView;
    }


    public void setCoreRendering(boolean coreRendering) {
        this.coreRendering = coreRendering;
    }

    public void setCameraLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public void setCameraMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public synchronized void updatePreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
        running = true;
    }

    /** The core reports the size of the surface it draws the camera image on (for mapping taps). */
    public synchronized void updateSurfaceSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    /** A preview frame (YV12) of length bytes; the buffer goes back to the camera, so it is copied. */
    public synchronized void update(byte[] data, int length) {
        if (!running) {
            return;
        }
        if (lastFrame == null || lastFrame.length != length) {
            lastFrame = new byte[length];
        }
        System.arraycopy(data, 0, lastFrame, 0, length);
        frameCount++;
    }



    /**
     * A screen point as camera coordinates (0..1 on both axes of the camera image), turned when a
     * landscape camera image is shown on a portrait screen and flipped for a mirrored (front)
     * camera; null while the core has not reported the size of the surface it draws on.
     */
    @Nullable
    public synchronized float[] convertScreenCoordinateToCameraCoordinate(int x, int y) {
        if (surfaceWidth <= 0 || surfaceHeight <= 0) {
            return null;
        }
        final float sx = Math.max(0f, Math.min(1f, (float) x / surfaceWidth));
        final float sy = Math.max(0f, Math.min(1f, (float) y / surfaceHeight));
        float cx = sx;
        float cy = sy;
        if (!landscape) {
            // The sensor's long side runs along the portrait screen's height.
            cx = sy;
            cy = 1f - sx;
        }
        if (mirrored) {
            if (landscape) {
                cx = 1f - cx;
            } else {
                cy = 1f - cy;
            }
        }
        return new float[]{cx, cy};
    }
}
