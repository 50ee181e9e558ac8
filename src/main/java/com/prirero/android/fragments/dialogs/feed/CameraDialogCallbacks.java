package com.prirero.android.fragments.dialogs.feed;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * Receives what the camera dialog captured: a photo, or a video with its thumbnail.
 */
public interface CameraDialogCallbacks {

    void onImageAvailable(@NonNull Uri imageUri);

    void onVideoAvailable(@NonNull Uri videoUri, @NonNull Bitmap videoThumbnail);
}
