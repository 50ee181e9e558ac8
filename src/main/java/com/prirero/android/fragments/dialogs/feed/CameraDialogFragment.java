/*
 * Builds a full-screen camera dialog in code, with a preview filling the screen and photo and
 * video buttons at the bottom, each shown only when its type is accepted. The camera opens in
 * onResume and is released in onPause, where a running recording is stopped without being
 * reported. A photo is saved as a JPEG in the cache capture folder, with an EXIF orientation taken
 * from the preview angle and the device rotation. A video is recorded by a MediaRecorder that
 * borrows the unlocked camera until it stops. A kept capture reaches the callbacks as a file URI,
 * and then the dialog closes itself.
 */
package com.prirero.android.fragments.dialogs.feed;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.prirero.android.R;
import com.prirero.android.camera.ui.CameraPreview;
import com.prirero.android.helpers.CameraCaptureHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import timber.log.Timber;

/**
 * The camera of the scripts' "cameraCapture": a full-screen camera that takes a photo and, when
 * the script accepts videos, records a video of at most the given length. What it captured goes to
 * the CameraDialogCallbacks as a file URI (a video with its thumbnail); then it closes.
 * <p>
 * Arguments: {@link #ARG_MAX_VIDEO_LENGTH} (seconds) and {@link #ARG_SUPPORTED_TYPES} ("image",
 * "video").
 */
public class CameraDialogFragment extends DialogFragment {

    /**
     * Read as an int of seconds by getMaxVideoLength; a missing, zero or negative value falls back
     * to DEFAULT_MAX_VIDEO_LENGTH.
     */
    public static final String ARG_MAX_VIDEO_LENGTH = "FeedCameraDialogFragment#MAX_VIDEO_RECORDING_LENGTH";
    /**
     * A string list; when it is absent or names neither type, only photos are offered.
     */
    public static final String ARG_SUPPORTED_TYPES = "FeedCameraDialogFragment#MEDIA_SUPPORTED_TYPES_ARG";
    private static final String TYPE_IMAGE = "image";
    private static final String TYPE_VIDEO = "video";
    /**
     * In seconds; startRecording multiplies it by 1000 for MediaRecorder's millisecond limit, so
     * 15 becomes 15000.
     */
    private static final int DEFAULT_MAX_VIDEO_LENGTH = 15;

    /**
     * May be null: captures are then still written and the dialog still closes, but nothing is
     * reported.
     */
    @Nullable
    private CameraDialogCallbacks callbacks;
    private CameraPreview preview;
    private Button photoButton;
    private Button videoButton;
    /**
     * Non-null only while a recording runs, which is how toggleRecording chooses between stopping
     * and starting.
     */
    private MediaRecorder recorder;
    /**
     * Kept from startRecording so stopRecording can build the thumbnail and URI of the same file.
     */
    private File videoFile;
    /**
     * Enabled in onResume and disabled in onPause; takePhoto reads its saved rotation offset.
     */
    private CameraCaptureHelper.DeviceOrientationListener orientationListener;

    public void setCameraDialogCallbacks(@Nullable CameraDialogCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A tap outside the preview does not close the dialog in the middle of a capture.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final FrameLayout root = new FrameLayout(requireContext());
        preview = new CameraPreview(requireContext());
        root.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final LinearLayout buttons = new LinearLayout(requireContext());
        buttons.setGravity(Gravity.CENTER);
        photoButton = new Button(requireContext());
        photoButton.setText(R.string.camera_dialog_photo);
        photoButton.setOnClickListener(v -> takePhoto());
        videoButton = new Button(requireContext());
        videoButton.setText(R.string.camera_dialog_video);
        videoButton.setOnClickListener(v -> toggleRecording());
        buttons.addView(photoButton);
        buttons.addView(videoButton);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        root.addView(buttons, params);
        // Never empty, so at least one button stays visible; a list holding only "video" hides the
        // photo button.
        final ArrayList<String> types = getSupportedTypes();
        photoButton.setVisibility(types.contains(TYPE_IMAGE) ? View.VISIBLE : View.GONE);
        videoButton.setVisibility(types.contains(TYPE_VIDEO) ? View.VISIBLE : View.GONE);
        orientationListener = new CameraCaptureHelper.DeviceOrientationListener(requireContext()) {
            @Override
            public void orientationChanged(int orientation) {
                // Read when a photo is taken.
            }
        };
        return root;
    }

    /** The accepted types; photos only when the arguments name none. */
    @NonNull
    private ArrayList<String> getSupportedTypes() {
        // Stays null when there are no arguments or no list under the key.
        final ArrayList<String> types = getArguments() == null ? null : getArguments().getStringArrayList(ARG_SUPPORTED_TYPES);
        // For example, ["audio"] names neither accepted type and is replaced by ["image"].
        if (types == null || (!types.contains(TYPE_IMAGE) && !types.contains(TYPE_VIDEO))) {
            final ArrayList<String> photos = new ArrayList<>();
            photos.add(TYPE_IMAGE);
            return photos;
        }
        return types;
    }

    private int getMaxVideoLength() {
        final int seconds = getArguments() == null ? DEFAULT_MAX_VIDEO_LENGTH
                : getArguments().getInt(ARG_MAX_VIDEO_LENGTH, DEFAULT_MAX_VIDEO_LENGTH);
        // For example, 0 or -5 both become 15.
        return seconds > 0 ? seconds : DEFAULT_MAX_VIDEO_LENGTH;
    }

    @Override
    public void onResume() {
        super.onResume();
        orientationListener.enable();
        try {
            // If opening the camera throws, the error is logged and the dialog closes rather than
            // showing an empty preview.
            preview.open();
        } catch (RuntimeException e) {
            Timber.e(e);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onPause() {
        // The recording is stopped and dropped before the preview releases the camera that the
        // recorder is using.
        stopRecording(false);
        orientationListener.disable();
        preview.release();
        super.onPause();
    }

    private void takePhoto() {
        // Taps before the camera is open do nothing.
        if (!preview.isOpen()) {
            return;
        }
        // This blocks a second shot while the first is being saved; it is enabled again only when
        // saving fails.
        photoButton.setEnabled(false);
        orientationListener.saveRotationOffset();
        // The device offset is added for a back camera and subtracted for a front camera, and +360
        // keeps the sum non-negative. With a back camera at angle 90 and offset 90,
        // (90+90+360)%360 = 180; with a front camera at angle 0 and offset 270, (0-270+360)%360 =
        // 90.
        final int rotation = (preview.getRotationAngle() + (preview.isFrontFacing() ? -1 : 1)
                * orientationListener.getSavedRotationOffset() + 360) % 360;
        preview.takePicture((data, camera) -> {
            try {
                final File photo = new File(getCaptureDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
                try (FileOutputStream out = new FileOutputStream(photo)) {
                    out.write(data);
                }
                // The pixels are not turned; the rotation is written only as the EXIF orientation
                // tag.
                final ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
                exif.setAttribute(ExifInterface.TAG_ORIENTATION,
                        String.valueOf(CameraCaptureHelper.INSTANCE.degreesToExifOrientation(rotation)));
                exif.saveAttributes();
                if (callbacks != null) {
                    callbacks.onImageAvailable(Uri.fromFile(photo));
                }
                // The dialog closes only after the photo is saved; on an IOException it stays open
                // for another try.
                dismissAllowingStateLoss();
            } catch (IOException e) {
                Timber.e(e);
                photoButton.setEnabled(true);
            }
        });
    }

    private void toggleRecording() {
        if (recorder != null) {
            stopRecording(true);
        } else {
            startRecording();
        }
    }

    private void startRecording() {
        final Camera camera = preview.getCamera();
        if (camera == null) {
            return;
        }
        // The name carries the start time and sits in the same cache folder as photos.
        videoFile = new File(getCaptureDir(), "VID_" + System.currentTimeMillis() + ".mp4");
        final MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            // The camera is unlocked so the recorder can use it. The setup follows MediaRecorder's
            // required order: sources before the profile, and the output file before prepare.
            camera.unlock();
            mediaRecorder.setCamera(camera);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setProfile(CamcorderProfile.get(preview.getCameraId(), CamcorderProfile.QUALITY_HIGH));
            mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
            // Only the preview angle is used here; photos also add the device rotation.
            mediaRecorder.setOrientationHint(preview.getRotationAngle());
            mediaRecorder.setMaxDuration(getMaxVideoLength() * 1000);
            // Reaching the length limit stops the recording and keeps it, just as a second tap on
            // the button does.
            mediaRecorder.setOnInfoListener((mr, what, extra) -> {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    stopRecording(true);
                }
            });
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            Timber.e(e);
            mediaRecorder.release();
            camera.lock();
            return;
        }
        // Set only after start succeeds, so a non-null recorder always means a running recording.
        recorder = mediaRecorder;
        photoButton.setVisibility(View.GONE);
        videoButton.setText(R.string.camera_dialog_stop);
    }

    /** Stops a running recording; a kept one goes to the callbacks with its thumbnail. */
    private void stopRecording(boolean keep) {
        if (recorder == null) {
            return;
        }
        // The field is cleared first, so a second call from the info listener, the button or
        // onPause returns at once.
        final MediaRecorder mediaRecorder = recorder;
        recorder = null;
        boolean recorded = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // Stopped before any frame was recorded: there is no video.
            recorded = false;
        }
        // Locking hands the camera back from the recorder to the preview; it is skipped when the
        // preview holds no camera.
        mediaRecorder.release();
        if (preview.getCamera() != null) {
            preview.getCamera().lock();
        }
        videoButton.setText(R.string.camera_dialog_video);
        // A dropped or frameless recording is not reported, and the dialog stays open.
        if (!keep || !recorded) {
            return;
        }
        // If no frame can be read, a null thumbnail is logged and the video is not reported, but
        // the dialog still closes.
        final Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(videoFile.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
        if (thumbnail == null) {
            Timber.e("No thumbnail for the recorded video %s", videoFile);
        } else if (callbacks != null) {
            callbacks.onVideoAvailable(Uri.fromFile(videoFile), thumbnail);
        }
        dismissAllowingStateLoss();
    }

    private File getCaptureDir() {
        // A folder under the app cache, created on first use and shared by photos and videos.
        final File dir = new File(requireContext().getCacheDir(), "camera_capture");
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }
}
