// Stand-in for the SDK native core's encoded image (the bytes handed to the native side).
package com.pspdfkit.framework.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class NativeImage {
    @NonNull private final NativeImageEncoding encoding;
    @NonNull private final byte[] data;
    @Nullable private final String uid;

    /** uid names the image's data source when there is a lasting one; null otherwise. */
    public NativeImage(@NonNull NativeImageEncoding encoding, @NonNull byte[] data, @Nullable String uid) {
        this.encoding = encoding;
        this.data = data;
        this.uid = uid;
    }

    @NonNull
    public NativeImageEncoding getEncoding() {
        return encoding;
    }

    @NonNull
    public byte[] getData() {
        return data;
    }

    @Nullable
    public String getUid() {
        return uid;
    }
}
