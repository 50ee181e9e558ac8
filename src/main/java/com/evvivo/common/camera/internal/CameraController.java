/*
 * Declares the camera queries and commands that an implementation such as DeviceCamera provides:
 * torch, zoom, focus mode and distance, focus and exposure points, camera position and the target
 * texture id. In DeviceCamera, supported positions and focus modes come back as CameraSettings
 * enum names.
 */
package com.evvivo.common.camera.internal;

import android.graphics.Point;

import androidx.annotation.NonNull;

import com.evvivo.common.camera.CameraSettings;

public interface CameraController {

	boolean isSupportedOnDevice();

	boolean isTorchOn();

	float getZoom();

	float getMaxZoom();

	String[] getSupportedCameraPositions();

	CameraSettings.CameraPosition getCameraPosition();

	float getFocusDistance();

	CameraSettings.CameraFocusMode getFocusMode();

	String[] getSupportedFocusModes();

	void setZoom(float zoomValue);

	void setFocusPointOfInterest(Point point);

	void setFocusMode(@NonNull CameraSettings.CameraFocusMode value);

	void setCameraPosition(@NonNull CameraSettings.CameraPosition value);

	void setTorch(boolean enable);

	void setManualFocusDistance(float focusDistance);

	void setTargetTextureId2(int textureId);

	void setExposurePointOfInterest(Point point);
}
