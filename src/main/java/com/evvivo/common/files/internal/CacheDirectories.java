/*
 * Manages two named folders under the app cache directory: a core cache that persists, and a
 * temporary cache holding one subfolder per CacheDirectories instance. Folders are created on
 * demand by getOrCreateDir; clear deletes one session folder and clearTmpCache deletes the whole
 * temporary cache, both recursively.
 */
package com.evvivo.common.files.internal;

import android.content.Context;

import java.io.File;

public class CacheDirectories {

    private final static String coreCacheName = "sdk-core-cache";
    private final static String tmpCacheName = "sdk-tmp-cache";

    public static File getCoreCacheDir(final Context context) {
        return getOrCreateDir(context, context.getCacheDir(), coreCacheName);
    }

    public static void clearTmpCache(final Context context) {
        final File tmpDir = getTmpCacheDir(context);
        deleteRecursively(tmpDir);
    }

    private final Context context;
    private final String sessionId;

    public CacheDirectories(final Context context) {
        this.context = context;
        // The session folder is named after the construction time in milliseconds, e.g. a time of
        // 12345 gives sdk-tmp-cache/12345, so instances created in different milliseconds get
        // separate folders.
        this.sessionId = String.valueOf(System.currentTimeMillis());
    }

    public File getSessionDir() {
        final File tmpDir = getTmpCacheDir(context);
        return getOrCreateDir(context, tmpDir, sessionId);
    }

    public static File getTmpCacheDir(final Context context) {
        return getOrCreateDir(context, context.getCacheDir(), tmpCacheName);
    }

    /**
     * Calls getSessionDir first, which recreates the folder if it is missing, and then deletes it
     * with its contents.
     */
    public void clear() {
        deleteRecursively(getSessionDir());
    }

    // falls back to the app cache dir if the directory cannot be created
    private static File getOrCreateDir(final Context context, final File root, final String dirName) {
        try {
            final File dir = new File(root, dirName);
            if (!dir.exists() && !dir.mkdirs()) {
                throw new Exception("Cache directory could not be created.");
            }
            return dir;
        } catch (final Exception e) {
            return context.getCacheDir();
        }
    }

    private static void deleteRecursively(final File dirOrFile) {
        // Children are deleted first because File.delete removes a directory only when it is
        // empty.
        if (dirOrFile.isDirectory()) {
            File[] files = dirOrFile.listFiles();
            for (File file : files) {
                deleteRecursively(file);
            }
        }
        dirOrFile.delete();
    }

}
