/*
 * Reads and writes Camera.Parameters for one camera, translating between CameraSettings enums and
 * the platform's string modes and zoom-ratio tables. It stores the requested and default positions
 * but not the camera itself. Each method that takes a camera returns a neutral value (false, 1.0,
 * ONCE or an empty array) or does nothing when that camera is null. Changes are written back
 * through setParameters.
 */
package com.evvivo.common.camera.internal;

import android.hardware.Camera;
import android.util.Log;

import com.evvivo.common.camera.CameraSettings;

import java.util.ArrayList;
import java.util.List;

class DeviceCameraControl {
	private static final String logTag = "DeviceCameraControl";

	private CameraSettings.CameraPosition cameraPosition;
	/**
	 * Stays null until DeviceCamera.openCamera records the facing of the camera it opened.
	 */
	private CameraSettings.CameraPosition defaultPosition;

	DeviceCameraControl(CameraSettings.CameraPosition desiredCameraPosition) {
		this.cameraPosition = desiredCameraPosition;
	}

	/**
	 * A null flash mode means the camera has no flash, which counts as off; only the exact torch
	 * mode counts as on.
	 */
	boolean isFlashOn(Camera camera) {
		if (camera != null) {
			String flashMode = camera.getParameters().getFlashMode();
			if(flashMode == null) {
				return false;
			} else if (flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Zoom ratios are hundredths of magnification, indexed by the current zoom step: with ratios
	 * [100, 150, 200] and step 2 the result is 2.0.
	 */
	float getZoom(Camera camera) {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			List<Integer> zoomRatios = parameters.getZoomRatios();
			if (zoomRatios == null) {
				return 1.0f; // zoom not supported
			} else {
				return (float) zoomRatios.get(parameters.getZoom()) / 100;
			}
		}
		return 1.0f;
	}

	/**
	 * Returns the largest ratio divided by 100, never less than 1.0; a null ratio list leaves it
	 * at 1.0.
	 */
	float getMaxZoom(Camera camera) {
		float maxZoom = 1.0f;
		if (camera != null) {
			List<Integer> zoomRatios = camera.getParameters().getZoomRatios();
			for (Integer zoomRatio : zoomRatios != null ? zoomRatios : new ArrayList<Integer>()) {
				if (((float) zoomRatio / 100) > maxZoom) {
					maxZoom = (float) zoomRatio / 100;
				}
			}
		}
		return maxZoom;
	}

	/**
	 * AUTO maps to ONCE and FIXED to OFF; every other platform mode, such as continuous-picture or
	 * macro, is reported as CONTINUOUS.
	 */
	CameraSettings.CameraFocusMode getFocusMode(Camera camera) {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();

			if (Camera.Parameters.FOCUS_MODE_AUTO.equals(parameters.getFocusMode())) {
				return CameraSettings.CameraFocusMode.ONCE;
			} else if (Camera.Parameters.FOCUS_MODE_FIXED.equals(parameters.getFocusMode())) {
				return CameraSettings.CameraFocusMode.OFF;
			} else {
				return CameraSettings.CameraFocusMode.CONTINUOUS;
			}
		}
		return CameraSettings.CameraFocusMode.ONCE;
	}

	/**
	 * Names appear in the fixed order ONCE, CONTINUOUS, OFF; only continuous-video support counts
	 * as CONTINUOUS.
	 */
	String[] getSupportedFocusModes(Camera camera){
		ArrayList<String> supportedFocusModes = new ArrayList<>(2);
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();

			if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				supportedFocusModes.add(CameraSettings.CameraFocusMode.ONCE.name());
			}
			if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				supportedFocusModes.add(CameraSettings.CameraFocusMode.CONTINUOUS.name());
			}
			if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
				supportedFocusModes.add(CameraSettings.CameraFocusMode.OFF.name());
			}
		}
		String[] focusModesArray = new String[supportedFocusModes.size()];
		return supportedFocusModes.toArray(focusModesArray);
	}

	/**
	 * Nothing changes when the camera has no flash or torch mode is not supported.
	 */
	void setTorch(Camera camera, boolean enable) {
		if (camera != null) {
			Camera.Parameters cameraParameters = camera.getParameters();
			if (cameraParameters.getFlashMode() != null) {
				List<String> supportedFlashModes = cameraParameters.getSupportedFlashModes();
				if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
					cameraParameters.setFlashMode(enable ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(cameraParameters);
				}
			}
		}
	}

	CameraSettings.CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	CameraSettings.CameraPosition getDefaultPosition() {
		return defaultPosition;
	}

	void setDefaultPosition(CameraSettings.CameraPosition defaultPosition) {
		this.defaultPosition = defaultPosition;
	}

	/**
	 * Picks the zoom step whose ratio is closest by factor: delta = max(r / 100z, 100z / r), which
	 * is 1 at an exact match. Because bestDelta starts at zoomLevel, any level of 1 or less keeps
	 * step 0. Example with ratios [100, 200, 400] and z = 3: the deltas are 3, 1.5 and 1.33, so
	 * step 2 (4x) is chosen.
	 */
	void setZoom(Camera camera, float zoomLevel) {
		if (camera != null) {
			Camera.Parameters cameraParameters = camera.getParameters();
			if (cameraParameters.isZoomSupported()) {
				List<Integer> zoomRatios =  cameraParameters.getZoomRatios();
				float bestDelta = zoomLevel;
				int bestIndex = 0;
				for(int i = 0; i < zoomRatios.size(); i++){
					float currentDelta = Math.max(zoomRatios.get(i) / zoomLevel / 100, 100 * zoomLevel / zoomRatios.get(i));
					if(currentDelta < bestDelta) {
						bestDelta = currentDelta;
						bestIndex = i;
					}
				}

				cameraParameters.setZoom(bestIndex);
				camera.setParameters(cameraParameters);
			}
		}
	}

	void setCameraPosition(CameraSettings.CameraPosition cameraPosition) {
		this.cameraPosition = cameraPosition;
	}

	/**
	 * Adds one name per camera, so a device with two back cameras lists BACK twice.
	 */
	String[] getAvailableCameraPositions() {
		String[] availablePositions;
		// create empty array with maximal capacity
		ArrayList<String> availablePositionsArrayList = new ArrayList<>(2);

		// find if front and back facing cameras exist, and, if so, update the availablePositionsArrayList
		int numOfCams = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		for (int cameraIndex = 0; cameraIndex < numOfCams; cameraIndex++) {
			Camera.getCameraInfo(cameraIndex, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				availablePositionsArrayList.add(CameraSettings.CameraPosition.BACK.name());
			}
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				availablePositionsArrayList.add(CameraSettings.CameraPosition.FRONT.name());
			}
		}
		// create availablePositions array with exact capacity
		availablePositions = new String[availablePositionsArrayList.size()];
		availablePositions = availablePositionsArrayList.toArray(availablePositions);
		return availablePositions;
	}

	/**
	 * ONCE maps to auto, CONTINUOUS to continuous-video and OFF to fixed, with auto for any other
	 * value. An unsupported mode leaves the camera unchanged and only logs. For ONCE, any running
	 * autofocus is cancelled before the mode is applied and then a new pass starts; for other
	 * modes, autofocus is cancelled after the mode is applied. Platform exceptions are logged, not
	 * thrown.
	 */
	void setFocusMode(Camera camera, CameraSettings.CameraFocusMode focusMode) {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();

			String cameraFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
			if (focusMode != CameraSettings.CameraFocusMode.ONCE) {
				if (focusMode == CameraSettings.CameraFocusMode.CONTINUOUS) {
					cameraFocusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
				} else if (focusMode == CameraSettings.CameraFocusMode.OFF) {
					cameraFocusMode = Camera.Parameters.FOCUS_MODE_FIXED;
				}
			}

			if (parameters.getSupportedFocusModes().contains(cameraFocusMode)) {
				try {
					parameters.setFocusMode(cameraFocusMode);
					if (focusMode == CameraSettings.CameraFocusMode.ONCE) {
						camera.cancelAutoFocus();
						camera.setParameters(parameters);
						camera.autoFocus(null);
					} else {
						camera.setParameters(parameters);
						camera.cancelAutoFocus();
					}
				} catch (Exception e) {
					Log.w(logTag, "Could not set focus mode", e);
				}
			} else {
				Log.w(logTag, "Could not set focus mode");
			}
		}
	}
}
