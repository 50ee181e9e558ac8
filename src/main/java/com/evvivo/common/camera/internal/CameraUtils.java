package com.evvivo.common.camera.internal;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvivo.common.camera.CameraSettings;
import com.evvivo.common.camera.CameraSize;

/**
 * Sizes, angles and tap areas of the device camera.
 */
public final class CameraUtils {

    /** Side of a tap area at zoom 1, as a share of the container's width. */
    private static final float TAP_AREA_SHARE = 0.1f;

    private CameraUtils() {
    }

    /**
     * The preview size for a wanted resolution. AUTO takes HD when the screen's longer side has at
     * least 1280 pixels and SD otherwise (also without a context). Front cameras get at most HD.
     *
     * @param portrait true gives the size turned to portrait (height above width); camera sizes
     *                 are landscape
     */
    @NonNull
    public static CameraSize getPreviewSize(@Nullable Context context, @NonNull CameraSettings.CameraResolution resolution,
                                            @NonNull CameraSettings.CameraPosition position, boolean portrait) {
        CameraSettings.CameraResolution chosen = resolution;
        if (chosen == CameraSettings.CameraResolution.AUTO) {
            chosen = longerScreenSide(context) >= CameraSettings.CameraResolution.HD_1280x720.getWidth()
                    ? CameraSettings.CameraResolution.HD_1280x720 : CameraSettings.CameraResolution.SD_640x480;
        }
        if (position == CameraSettings.CameraPosition.FRONT && chosen == CameraSettings.CameraResolution.FULL_HD_1920x1080) {
            chosen = CameraSettings.CameraResolution.HD_1280x720;
        }
        return portrait ? new CameraSize(chosen.getHeight(), chosen.getWidth()) : new CameraSize(chosen.getWidth(), chosen.getHeight());
    }

    private static int longerScreenSide(@Nullable Context context) {
        if (context == null) {
            return 0;
        }
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * The horizontal and vertical field of view (degrees) of the preview: the sensor's angles
     * (given for the picture size) narrowed on the axis the preview's aspect ratio crops, then by
     * the zoom (in percent, 100 = no zoom).
     */
    @NonNull
    public static float[] calculateFieldOfView(float horizontalAngle, float verticalAngle, float zoomPercent,
                                               @NonNull CameraSize previewSize, @NonNull CameraSize pictureSize) {
        double horizontal = Math.toRadians(horizontalAngle);
        double vertical = Math.toRadians(verticalAngle);
        final double previewAspect = (double) previewSize.getWidth() / previewSize.getHeight();
        final double pictureAspect = (double) pictureSize.getWidth() / pictureSize.getHeight();
        if (previewAspect < pictureAspect) {
            horizontal = 2 * Math.atan(Math.tan(horizontal / 2) * previewAspect / pictureAspect);
        } else if (previewAspect > pictureAspect) {
            vertical = 2 * Math.atan(Math.tan(vertical / 2) * pictureAspect / previewAspect);
        }
        final double zoom = Math.max(zoomPercent / 100.0, 1.0);
        horizontal = 2 * Math.atan(Math.tan(horizontal / 2) / zoom);
        vertical = 2 * Math.atan(Math.tan(vertical / 2) / zoom);
        return new float[]{(float) Math.toDegrees(horizontal), (float) Math.toDegrees(vertical)};
    }

    /**
     * A square area around a point given in camera coordinates (0..1 on both axes), in the
     * container's coordinates (e.g. Camera1's -1000..1000), smaller when zoomed in and kept inside
     * the container.
     */
    @NonNull
    public static Rect calculateTapArea(@NonNull PointF point, @NonNull Rect container, float zoom) {
        final int half = Math.round(container.width() * TAP_AREA_SHARE / Math.max(zoom, 1f) / 2f);
        final int centerX = Math.round(container.left + clamp(point.x) * container.width());
        final int centerY = Math.round(container.top + clamp(point.y) * container.height());
        final int left = Math.max(container.left, Math.min(centerX - half, container.right - 2 * half));
        final int top = Math.max(container.top, Math.min(centerY - half, container.bottom - 2 * half));
        return new Rect(left, top, left + 2 * half, top + 2 * half);
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    public static boolean isLandscape(@NonNull Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
