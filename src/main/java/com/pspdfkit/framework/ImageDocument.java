package com.pspdfkit.framework;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The image a document was made from, when the document is an image rather than a PDF.
 */
public class ImageDocument {
    private final Uri imageUri;

    public ImageDocument(@NonNull Uri imageUri) {
        this.imageUri = imageUri;
    }

    @NonNull
    public Uri getImageUri() {
        return imageUri;
    }

    /** The last path segment of the image Uri, or null when it has none. */
    @Nullable
    public String getDisplayName() {
        String name = imageUri.getLastPathSegment();
        return name == null || name.isEmpty() ? null : name;
    }
}
