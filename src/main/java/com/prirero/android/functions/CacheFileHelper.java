package com.prirero.android.functions;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.prirero.android.PrireRoApplication;

import java.io.File;
import java.io.IOException;

/**
 * The app's cache folders: the disk caches of downloaded content, one per kind, and the folder of
 * the ETag registries.
 */
public final class CacheFileHelper {

    private static final String ETAGS_DIRECTORY = "etags";

    private CacheFileHelper() {
    }

    /**
     * Made when missing.
     */
    @NonNull
    public static File getETagsCacheDirectory() throws IOException {
        File directory = new File(PrireRoApplication.getInstance().getCacheDir(), ETAGS_DIRECTORY);
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Unable to create " + directory);
        }
        return directory;
    }

    /**
     * A kind of cached content, with its own folder and size limit.
     */
    public enum CacheType {
        /** Media files (images, videos, documents) downloaded by URL. */
        MEDIA("media", 250L * 1024 * 1024);

        private final String directoryName;
        private final long maxSize;
        private DiskCache diskCache;

        CacheType(String directoryName, long maxSize) {
            this.directoryName = directoryName;
            this.maxSize = maxSize;
        }

        /**
         * The same cache for every caller (a disk LRU cache can have one user per folder).
         */
        @NonNull
        public synchronized DiskCache getDiskCache() {
            if (diskCache == null) {
                File directory = new File(PrireRoApplication.getInstance().getCacheDir(), directoryName);
                diskCache = DiskLruCacheWrapper.create(directory, maxSize);
            }
            return diskCache;
        }
    }
}
