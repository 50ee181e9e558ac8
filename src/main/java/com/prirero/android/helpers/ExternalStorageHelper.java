package com.prirero.android.helpers;

import android.content.Context;
import android.os.Environment;

import androidx.annotation.NonNull;

import java.io.File;

/**
 * Folders of the app on the shared (external) storage.
 */
public final class ExternalStorageHelper {

    private ExternalStorageHelper() {
    }

    /**
     * The app's cache folder on the external storage when that storage is mounted, otherwise its
     * internal cache folder.
     */
    @NonNull
    public static File getCacheDir(@NonNull Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            final File external = context.getExternalCacheDir();
            if (external != null && (external.isDirectory() || external.mkdirs())) {
                return external;
            }
        }
        return context.getCacheDir();
    }
}
