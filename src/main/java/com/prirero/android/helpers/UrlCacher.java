/*
 * Copies the content of an http, https or file URI into a Glide DiskCache and returns the cached
 * file, skipping the copy when a stored ETag shows the content is unchanged. The getCachedFile and
 * getCacheUpdate overloads all lead to cacheFile, which reads the cached file's previous ETag from
 * UrlETags and calls cacheFileInner. A HttpException with status 304 from that path becomes either
 * the old cached file or the NO_UPDATE marker. UrlETags is one Properties map per active event,
 * loaded from and saved to a file. Progress and cancellation run through IoUtils.CopyListener:
 * CacheTaskTracker shares one LoadingStatusDispatcher per URI, which passes byte counts to a
 * weakly held receiver.
 */
package com.prirero.android.helpers;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.cache.DiskCache;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.UrlLoader;
import com.prirero.android.functions.CacheFileHelper;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.enums.UriScheme;
import com.prirero.android.patched.RemoteBufferedInputStream;
import com.prirero.android.utils.FileUtils;
import com.prirero.android.utils.IoUtils;
import com.prirero.android.utils.cache.UrlCacheKey;
import com.prirero.android.utils.cache.UrlCacheWriter;

import io.reactivex.Single;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Central component for working with cache.
 * Caches URI content and returns file with content.
 * Supports ETag-based cache invalidation.
 */
public class UrlCacher {

    protected static final String TAG = PrireRoApplication.class.getSimpleName();
    /**
     * A sentinel compared by reference and never written to disk here; getCacheUpdate returns it
     * when the content has not changed since it was cached.
     */
    public static final File NO_UPDATE = new File("NO_UPDATE");
    /**
     * Accepts every chunk and never asks to cancel; used where no progress or cancellation is
     * needed.
     */
    public static final FullCopyListener fullCopyListener = new FullCopyListener();
    protected static final CacheTaskTracker<LoadingStatusReceiver> cacheTaskTracker = new CacheTaskTracker<>();

    /**
     * Reads the current entry and its stored ETag, which is null when nothing is cached or no ETag
     * was kept. On a 304, allowNoUpdate true gives NO_UPDATE (getCacheUpdate) and false gives the
     * existing file (getCachedFile). Every other error, including other HTTP statuses, propagates.
     */
    @NonNull
    private static File cacheFile(String uri, DiskCache diskCache, IoUtils.CopyListener listener, boolean allowNoUpdate) throws IOException {

        File cache = diskCache.get(new UrlCacheKey(uri));
        String prevETag = UrlETags.getInstance().get(cache);

        File cacheFile;
        try {
            cacheFile = cacheFileInner(uri, prevETag, diskCache, listener);
        } catch (UrlLoader.HttpException e) {
            if (e.getStatusCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                cacheFile = allowNoUpdate ? NO_UPDATE : cache;
            } else {
                throw e;
            }
        }
        return cacheFile;
    }

    /**
     * Opens a stream for the URI and takes a version tag, then replaces the cache entry with the
     * content. When the tag equals prevETag it throws HttpException 304 and writes nothing.
     */
    @NonNull
    private static File cacheFileInner(String uri, String prevETag, DiskCache diskCache, IoUtils.CopyListener listener) throws IOException {
        InputStream inputStream;
        String eTag;
        switch (UriScheme.fromUriString(uri)) {
            case HTTP:
            case HTTPS:
                // A conditional request is sent only when an old ETag exists. The new ETag is read
                // only from a RemoteBufferedInputStream; otherwise eTag stays null, and the next
                // call sends no If-None-Match.
                Map<String, String> headers = new HashMap<>();
                if (prevETag != null) {
                    headers.put("If-None-Match", prevETag);
                }
                inputStream = new UrlLoader(uri, Collections.unmodifiableMap(headers)).getInputStream();
                if (inputStream instanceof RemoteBufferedInputStream) {
                    eTag = ((RemoteBufferedInputStream) inputStream).getETag();
                } else {
                    eTag = null;
                }
                break;
            case FILE:
                Uri fileUri = Uri.parse(uri);
                File file = "file".equalsIgnoreCase(fileUri.getScheme()) ? new File(fileUri.getPath()) : new File(uri);
                inputStream = new FileInputStream(file);
                // local files use their length in place of an ETag
                eTag = String.valueOf(file.length());
                break;
            default:
                throw new MalformedURLException("Unable to parse URI's scheme : " + uri);
        }

        // For local files this compares lengths: a 2048-byte file replaced by another 2048-byte
        // file counts as unchanged. The stream is closed here because no caller receives it.
        if (prevETag != null && prevETag.equals(eTag)) {
            IoUtils.closeSilently(inputStream);
            throw new UrlLoader.HttpException(HttpURLConnection.HTTP_NOT_MODIFIED, "eTag not changed: " + eTag);
        }

        UrlCacheKey key = new UrlCacheKey(uri);
        // The ETag is recorded only after the content has been written. It is keyed by the cache
        // file's name, to match the lookup in cacheFile. The old entry goes first: the disk cache
        // writes no key that it already holds.
        diskCache.delete(key);
        diskCache.put(key, new UrlCacheWriter(inputStream, listener));
        File cache = diskCache.get(key);
        if (cache == null) {
            // The listener stopped the copy, or it failed: nothing was cached.
            throw new IOException("Unable to cache " + uri);
        }
        // A null eTag removes any old entry instead of storing one, as UrlETags.add shows.
        UrlETags.getInstance().add(cache.getName(), eTag);
        return cache;
    }

    public static CacheTaskTracker<LoadingStatusReceiver> getCacheTaskTracker() {
        return cacheTaskTracker;
    }

    public static File getCacheUpdate(CacheUriParams params) throws IOException {
        return getCacheUpdate(params.getUriString(), params.getCopyListener(), params.getDiskCache());
    }

    /**
     * Caches into the MEDIA disk cache with a listener that never cancels.
     */
    public static File getCachedFile(String uri) throws IOException {
        return getCachedFile(uri, fullCopyListener);
    }

    /**
     * Checks only that an entry exists on disk; it neither contacts the source nor compares ETags.
     */
    public static boolean isFileCached(String uri, DiskCache diskCache) {
        // DiskCache.get gives null for a key never written.
        File cached = diskCache.get(new UrlCacheKey(uri));
        return cached != null && cached.exists();
    }

    /**
     * Returns the body of an HTTP(S) URL as a string only when its ETag differs from the one
     * recorded. Here the registry key is the URL itself, not a cache file name. Any other scheme
     * throws IllegalArgumentException, and an unchanged ETag throws HttpException 304.
     */
    private static String readUrlIfNewETag(String uri) throws UrlLoader.HttpException, IOException {
        UriScheme scheme = UriScheme.fromUriString(uri);
        if (scheme != UriScheme.HTTP && scheme != UriScheme.HTTPS) {
            throw new IllegalArgumentException("invalid url: " + uri);
        }
        String eTag;
        UrlETags eTagsRegistry = UrlETags.getInstance();
        String prevETag = eTagsRegistry.get(uri);
        Map<String, String> headers = new HashMap<>();
        if (prevETag != null) {
            headers.put("If-None-Match", prevETag);
        }
        InputStream inputStream = new UrlLoader(uri, Collections.unmodifiableMap(headers)).getInputStream();
        if (inputStream instanceof RemoteBufferedInputStream) {
            eTag = ((RemoteBufferedInputStream) inputStream).getETag();
        } else {
            eTag = null;
        }
        if (prevETag != null && prevETag.equals(eTag)) {
            IoUtils.closeSilently(inputStream);
            throw new UrlLoader.HttpException(HttpURLConnection.HTTP_NOT_MODIFIED, "eTag not changed: " + eTag);
        }
        eTagsRegistry.add(uri, eTag);
        return FileUtils.convertStreamToString(inputStream);
    }

    @NonNull
    public static Single<String> readUrlIfNewETagSingle(String uri) {
        return Single.fromCallable(() -> readUrlIfNewETag(uri));
    }


    public static String urlToCacheKey(String url) throws UnsupportedEncodingException {
        String[] parts = url.split("/");
        url.substring(url.indexOf("/") + 1);
        return parts[parts.length - 1] + "_" + url.hashCode();
    }

    /**
     * Returns NO_UPDATE rather than the old file when the content is unchanged.
     */
    public static File getCacheUpdate(String uri, IoUtils.CopyListener listener, DiskCache diskCache) throws IOException {
        return cacheFile(uri, diskCache, listener, true);
    }

    public static File getCachedFile(String uri, IoUtils.CopyListener listener) throws IOException {
        return getCachedFile(uri, listener, CacheFileHelper.CacheType.MEDIA.getDiskCache());
    }
    public static File getCachedFile(CacheUriParams params) throws IOException {
        return getCachedFile(params.getUriString(), params.getCopyListener(), params.getDiskCache());
    }

    /**
     * On a 304 this returns the entry already cached rather than NO_UPDATE.
     */
    public static File getCachedFile(String uri, IoUtils.CopyListener listener, DiskCache diskCache) throws IOException {
        return cacheFile(uri, diskCache, listener, false);
    }

    /**
     * Gets progress from a dispatcher. attach hands it the dispatcher's shared cancellation flag;
     * setting that flag stops further copying.
     */
    public interface LoadingStatusReceiver {
        void setCancellationTracker(AtomicBoolean cancellationTracker);

        void onBytesLoaded(int bytesLoaded, int totalBytes);

        boolean onLoadingComplete();
    }

    /**
     * Keeps one dispatcher per URI, so every receiver for the same download shares its progress
     * and cancellation flag. All access is synchronized on the tracker, and entries stay until
     * removeDispatcher is called.
     */
    public static final class CacheTaskTracker<T extends LoadingStatusReceiver> {
        private HashMap<String, LoadingStatusDispatcher<T>> activeDispatchers = new HashMap<>();

        private CacheTaskTracker() {
        }


        /**
         * Creates the dispatcher on the first request for a URI. Later calls reuse it and swap in
         * the new receiver, which gets the same cancellation flag.
         */
        public synchronized LoadingStatusDispatcher<T> getLoadingDispatcher(String uri, T receiver) {
            LoadingStatusDispatcher<T> ld = activeDispatchers.get(uri);
            if (ld == null) {
                ld = new LoadingStatusDispatcher<>();
                activeDispatchers.put(uri, ld);
            }
            ld.attach(receiver);
            return ld;
        }

        public synchronized boolean isLoadingDispatcherExists(String uri) {
            return activeDispatchers.containsKey(uri);
        }

        public synchronized void removeDispatcher(String uri) {
            activeDispatchers.remove(uri);
        }
    }

    /**
     * Forwards copy progress to one receiver held through a WeakReference, so a discarded receiver
     * can be collected mid-download. It also reports cancellation back to the copy.
     */
    public static class LoadingStatusDispatcher<T extends LoadingStatusReceiver> implements IoUtils.CopyListener {

        /**
         * A shared instance with no receiver that never cancels, for copies nobody observes.
         */
        public static LoadingStatusDispatcher empty = new NoReceiverDispatcher();

        @SuppressWarnings("unchecked")
        public static <T extends LoadingStatusReceiver> LoadingStatusDispatcher<T> getEmpty() {
            //noinspection unchecked
            return empty;
        }

        private WeakReference<T> uiFeedbackerRef;
        /**
         * Shared by reference with each attached receiver; nothing in this class clears it once
         * set.
         */
        private AtomicBoolean cancellationTracker = new AtomicBoolean();

        @Deprecated
        private T getLoadingStatusReceiver() {
            return uiFeedbackerRef.get();
        }

        /**
         * Replaces any earlier receiver, so only the latest one gets progress. A null receiver
         * throws NullPointerException when its tracker is set.
         */
        public void attach(T uiFeedbacker) {
            uiFeedbackerRef = new WeakReference<>(uiFeedbacker);
            uiFeedbacker.setCancellationTracker(cancellationTracker);
        }

        public boolean isCancellationRequested() {
            return cancellationTracker.get();
        }

        /**
         * Returning false asks the copy to stop, which happens as soon as any receiver sets the
         * shared flag. Progress is dropped once the receiver has been collected.
         */
        @Override
        public boolean onBytesCopied(int current, int total) {
            T uiFeedbacker = uiFeedbackerRef.get();
            if (uiFeedbacker != null) {
                uiFeedbacker.onBytesLoaded(current, total);
            }
            return !isCancellationRequested();
        }

        /**
         * Returns false when the receiver has been collected.
         */
        public boolean onLoadingComplete() {
            T receiver = uiFeedbackerRef.get();
            return receiver != null && receiver.onLoadingComplete();

        }

        /**
         * Overrides every method that reads the receiver reference, so it works without attach
         * ever being called.
         */
        private static class NoReceiverDispatcher extends LoadingStatusDispatcher {
            @Override
            public boolean isCancellationRequested() {
                return false;
            }

            @Override
            public boolean onBytesCopied(int current, int total) {
                return true;
            }

            @Override
            public boolean onLoadingComplete() {
                return true;
            }
        }
    }

    private static class FullCopyListener implements IoUtils.CopyListener {
        @Override
        public boolean onBytesCopied(int current, int total) {
            return true;
        }
    }

    /**
     * Bundles the arguments for getCachedFile and getCacheUpdate; the three-argument constructor
     * leaves documentHeaders null.
     */
    public static class CacheUriParams {
        private final String uriString;
        private final IoUtils.CopyListener copyListener;
        private final DiskCache diskCache;
        private final Map<String, String> documentHeaders;

        public CacheUriParams(String uriString, IoUtils.CopyListener copyListener, DiskCache diskCache) {
            this.uriString = uriString;
            this.copyListener = copyListener;
            this.diskCache = diskCache;
            this.documentHeaders = null;
        }

        public CacheUriParams(String uriString, IoUtils.CopyListener copyListener, DiskCache diskCache, Map<String, String> documentHeaders) {
            this.uriString = uriString;
            this.copyListener = copyListener;
            this.diskCache = diskCache;
            this.documentHeaders = documentHeaders;
        }

        public IoUtils.CopyListener getCopyListener() {
            return copyListener;
        }

        public DiskCache getDiskCache() {
            return diskCache;
        }

        public Map<String, String> getDocumentHeaders() {
            return documentHeaders;
        }

        public String getUriString() {
            return uriString;
        }
    }

    /**
     * Holds the ETags for the active event in a Properties map keyed by cache file name or by URL.
     * Changes stay in memory until saveToStorage writes them to the eTag_rx file.
     */
    public static class UrlETags {
        private final static String eTagFileName = "eTag_rx";
        private static UrlETags instance;
        private final PrireRoEvent event;
        private final Properties eTaggedFiles = new Properties();

        private UrlETags(PrireRoEvent event) {
            this.event = event;
        }

        private File getETagsFile() throws IOException {
            return new File(CacheFileHelper.getETagsCacheDirectory(), eTagFileName);
        }

        public void add(String file, String eTag) {
            // Properties takes no null: content served without an ETag keeps no entry.
            if (eTag == null) {
                eTaggedFiles.remove(file);
                return;
            }
            eTaggedFiles.setProperty(file, eTag);
        }

        @Nullable
        public String get(String file) {
            return eTaggedFiles.getProperty(file);
        }

        /**
         * Looks up by file name, matching the key cacheFileInner writes. Returns null for a file
         * that FileHelper.isValid rejects.
         */
        @Nullable
        public String get(File file) {
            if (!FileHelper.isValid(file)) {
                return null;
            }
            return get(file.getName());
        }

        public boolean remove(String file) {
            return eTaggedFiles.remove(file) != null;
        }

        public boolean remove(File file) {
            return remove(file.getName());
        }

        /**
         * Builds a new registry and loads it from storage whenever the active event differs by
         * equals; entries the old instance never saved are lost. With no active event it throws
         * IOException, which cacheFile passes up.
         */
        public static UrlETags getInstance() throws IOException {
            PrireRoEvent currentEvent = PrireRoApplication.getInstance().getActiveEvent();
            if (currentEvent == null) {
                throw new IOException("Unable to create etags registry for null event");
            }
            if (instance == null || !instance.event.equals(currentEvent)) {
                instance = new UrlETags(currentEvent);
                instance.initFromStorage();
            }
            currentEvent.equals(instance.event);
            return instance;
        }

        /**
         * Merges the stored file into the map; a missing file leaves the map unchanged.
         */
        public void initFromStorage() throws IOException {
            File etagsFile = getETagsFile();
            if (!etagsFile.exists()) {
                return;
            }
            InputStream is = new FileInputStream(etagsFile);
            eTaggedFiles.load(is);
            is.close();
        }

        /**
         * Overwrites the whole file with the current map.
         */
        public void saveToStorage() throws IOException {
            OutputStream os = new FileOutputStream(getETagsFile());
            eTaggedFiles.store(os, "");
            os.close();
        }
    }
}
