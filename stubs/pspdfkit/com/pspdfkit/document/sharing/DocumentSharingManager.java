// Stand-in for the PDF SDK's DocumentSharingManager: prepares annotation content for a sharing controller.
package com.pspdfkit.document.sharing;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.SoundAnnotation;
import com.pspdfkit.document.files.EmbeddedFile;

import java.io.IOException;

public final class DocumentSharingManager {
    private static Context appContext;

    private DocumentSharingManager() {
    }

    /** The context used for the sharing folder; set by the viewer when it starts. */
    public static void initialize(@NonNull Context context) {
        appContext = context.getApplicationContext();
    }

    public static void shareBitmap(@NonNull Bitmap bitmap, @NonNull DocumentSharingController controller) {
        if (appContext == null) {
            controller.onSharingError(new IllegalStateException("Sharing is not initialised"));
            return;
        }
        try {
            Uri uri = Uri.fromFile(DocumentSharingProviderProcessor.writeJpeg(appContext, bitmap, "image-" + System.currentTimeMillis() + ".jpg"));
            controller.onSharingPrepared(uri, "image/jpeg");
        } catch (IOException e) {
            controller.onSharingError(e);
        }
    }

    /** Embedded file contents are not kept by this stand-in's document model, so this reports an error. */
    public static void shareEmbeddedFile(@NonNull EmbeddedFile file, @NonNull DocumentSharingController controller) {
        controller.onSharingError(new IOException("No data for embedded file " + file.getFileName()));
    }

    /** Recorded audio is not kept by this stand-in's document model, so this reports an error. */
    public static void shareSoundAnnotation(@NonNull SoundAnnotation annotation, @NonNull DocumentSharingController controller) {
        controller.onSharingError(new IOException("No audio data for sound annotation on page " + annotation.getPageIndex()));
    }
}
