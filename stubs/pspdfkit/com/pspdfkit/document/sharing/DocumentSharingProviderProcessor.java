// Stand-in for the PDF SDK's DocumentSharingProviderProcessor: writes a bitmap into the sharing folder.
package com.pspdfkit.document.sharing;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import io.reactivex.Single;

public final class DocumentSharingProviderProcessor {
    private DocumentSharingProviderProcessor() {
    }

    /** Writes the bitmap as a JPEG into the sharing folder and emits its Uri. */
    @NonNull
    public static Single<Uri> prepareBitmapForSharing(@NonNull Context context, @NonNull Bitmap bitmap) {
        return Single.fromCallable(() -> Uri.fromFile(writeJpeg(context, bitmap, "image-" + System.currentTimeMillis() + ".jpg")));
    }

    @NonNull
    static File writeJpeg(@NonNull Context context, @NonNull Bitmap bitmap, @NonNull String name) throws IOException {
        File file = new File(DocumentSharingProvider.getSharedFilesDirectory(context), name);
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) throw new IOException("Could not encode the bitmap");
        }
        return file;
    }
}
