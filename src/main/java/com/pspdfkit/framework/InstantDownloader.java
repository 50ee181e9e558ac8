package com.pspdfkit.framework;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.instant.client.InstantProgress;
import com.pspdfkit.instant.exceptions.InstantDownloadException;
import com.pspdfkit.instant.exceptions.InstantErrorCode;
import com.pspdfkit.instant.framework.jni.NativeInstantError;

/**
 * The state of one document download from an Instant server: running until it finishes, then
 * finished with or without success. Native errors become InstantDownloadExceptions.
 */
public class InstantDownloader {
    /** The progress item that says a download is complete. */
    public static final InstantProgress COMPLETED_PROGRESS = new InstantProgress(100, true);

    private boolean downloading = true;
    @Nullable private Boolean succeeded;

    public synchronized boolean isDownloading() {
        return downloading;
    }

    /** Null while downloading, then whether the download succeeded. */
    @Nullable
    public synchronized Boolean getSucceeded() {
        return succeeded;
    }

    /** Marks the download finished; only the first call counts. */
    public static void finishDownload(@NonNull InstantDownloader downloader, boolean success) {
        synchronized (downloader) {
            if (!downloader.downloading) return;
            downloader.downloading = false;
            downloader.succeeded = success;
        }
    }

    /** The exception for a native error: its code picks the error code (out of range: UNKNOWN). */
    @NonNull
    public static InstantDownloadException createDownloadException(@NonNull InstantDownloader downloader, @NonNull NativeInstantError error) {
        InstantErrorCode[] codes = InstantErrorCode.values();
        InstantErrorCode code = error.getCode() >= 0 && error.getCode() < codes.length ? codes[error.getCode()] : InstantErrorCode.UNKNOWN;
        return new InstantDownloadException(code, error.getMessage() == null ? "Download failed" : error.getMessage(), null);
    }
}
