// Stand-in for the PDF SDK's DocumentSharingProvider: the cache folder that holds files prepared for sharing.
package com.pspdfkit.document.sharing;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.File;

public final class DocumentSharingProvider {
    private DocumentSharingProvider() {
    }

    @NonNull
    public static File getSharedFilesDirectory(@NonNull Context context) {
        File dir = new File(context.getCacheDir(), "pspdfkit-shared");
        dir.mkdirs();
        return dir;
    }

    /** Deletes a shared file of this provider; returns whether a file was deleted. */
    public static boolean deleteFile(@NonNull Context context, @NonNull Uri uri) {
        if (uri.getPath() == null) return false;
        File file = new File(uri.getPath());
        if (!file.getAbsolutePath().startsWith(getSharedFilesDirectory(context).getAbsolutePath())) return false;
        return file.delete();
    }
}
