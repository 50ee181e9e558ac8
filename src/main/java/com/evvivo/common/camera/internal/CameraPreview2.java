package com.evvivo.common.camera.internal;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;

import com.evvivo.common.camera.CameraSize;
import com.evvivo.common.compatibility.ApiCompat;

import java.io.IOException;

/**
 * This class handles the content of a camera preview and passes every preview frame to the native component of
 * {@link AndroidCameraInterface}.
 * <br>
 * To create preview, it is important to set two important parameters <br>
 *	<ul>
 *		<li>one {@link CameraPreview2#setPictureSize} as a preview size, </li>
 *		<li>one {@link CameraPreview2#setCameraInterface} as a prepared and working native camera interface. </li>
 *	</ul>
 */
class CameraPreview2 implements Camera.PreviewCallback {

	private CameraSize pictureSize;
	private Camera.Size previewSize;

	private boolean running = false;

	private SurfaceTexture previewTexture;
	private AndroidCameraInterface cameraInterface;

	/**
	 * Starts the preview on a given camera.
	 * @param camera Camera required to setup the preview.
	 * @throws IOException if the preview texture cannot be set on the camera.
	 */
	void startPreview(Camera camera) throws IOException {
		// Does nothing if there is no camera, a preview already runs, or no native interface is
		// set. pictureSize must be set before this call.
		if (camera == null || running || this.cameraInterface == null) {
			return;
		}
		Camera.Parameters params = camera.getParameters();

		params.setPreviewFormat(ImageFormat.YV12);
		// The requested picture size is used unchanged as the preview size and is reported to the
		// native side.
		previewSize = camera.new Size(pictureSize.getWidth(), pictureSize.getHeight());
        params.setPreviewSize(previewSize.width, previewSize.height);

		cameraInterface.updatePreviewSize(previewSize.width, previewSize.height);

		if("true".equals(params.get("video-stabilization-supported"))) {
			params.set("video-stabilization", "true");
		}

		if (Build.MODEL.equalsIgnoreCase("Nexus 4")) {
			params.setRecordingHint(true);
		} else if (ApiCompat.isGlassAvailable()) {
			// The fps range is in thousandths, so 30000 fixes it at 30 fps.
			params.setPreviewFpsRange(30000, 30000);
		}

		ApiCompat.setAutoFocusMode(params);

        // One YV12 frame takes width*height*3/2 bytes, so 640x480 gives 460800. Two buffers let
        // the camera fill one while the other is processed. Frames that arrive with no free buffer
        // are dropped.
        camera.addCallbackBuffer(new byte[previewSize.width * previewSize.height * 3 / 2]);
		camera.addCallbackBuffer(new byte[previewSize.width * previewSize.height * 3 / 2]);


		camera.setPreviewCallbackWithBuffer(this);
		camera.setParameters(params);

		// A new texture is made on each start and released in stopPreview, which assumes
		// startPreview ran.
		previewTexture = new SurfaceTexture(10);

		camera.setPreviewTexture(previewTexture);
		camera.startPreview();

        running = true;
	}

	void stopPreview(Camera camera) {
		camera.setPreviewCallbackWithBuffer(null);
		camera.stopPreview();
        running = false;
		previewTexture.release();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
        if (cameraInterface != null) {
            cameraInterface.update(data, data.length);
        }
        // The buffer goes back to the camera even without a native interface, so the queue does
        // not run dry.
        camera.addCallbackBuffer(data); // reuse the buffer
	}

	/**
	 * Valid only after startPreview has set previewSize.
	 */
	CameraSize getPreviewSize() {
		return new CameraSize(previewSize.width, previewSize.height);
	}

	void setCameraInterface(AndroidCameraInterface cameraInterface) {
		this.cameraInterface = cameraInterface;
	}

	void setPictureSize(CameraSize pictureSize) {
		this.pictureSize = pictureSize;
	}
}
