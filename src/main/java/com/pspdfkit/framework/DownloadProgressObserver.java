/*
 * Bridges progress callbacks from the native download into an RxJava Flowable. Progress updates
 * become InstantProgress items, success emits a completed item and then completes the stream, and
 * an error or a cancellation ends the stream with an exception. Each terminal callback calls
 * finishDownload on the downloader, even when the subscriber is already gone.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import com.pspdfkit.instant.client.InstantProgress;
import com.pspdfkit.instant.exceptions.InstantDownloadException;
import com.pspdfkit.instant.exceptions.InstantErrorCode;
import com.pspdfkit.instant.framework.jni.NativeInstantError;
import com.pspdfkit.instant.framework.jni.NativeProgressObserver;
import com.pspdfkit.instant.framework.jni.NativeProgressReporter;

import io.reactivex.FlowableEmitter;

class DownloadProgressObserver extends NativeProgressObserver {

    final FlowableEmitter emitter;

    final InstantDownloader downloader;

    DownloadProgressObserver(InstantDownloader downloader, FlowableEmitter flowableEmitter) {
        this.downloader = downloader;
        this.emitter = flowableEmitter;
    }

    @Override
    public void onProgress(@NonNull NativeProgressReporter nativeProgressReporter) {
        // A downstream cancellation is passed back to the native reporter, so the download is
        // cancelled rather than reporting to nobody.
        if (this.emitter.isCancelled()) {
            nativeProgressReporter.cancel();
        } else {
            this.emitter.onNext(new InstantProgress((int) nativeProgressReporter.getCurrentProgress(), nativeProgressReporter.isInFinalState()));
        }
    }

    @Override
    public void onError(@NonNull NativeProgressReporter nativeProgressReporter, @NonNull NativeInstantError nativeInstantError) {
        // finishDownload runs before the cancellation check, so the downloader is told the
        // download is over whether or not anyone still listens. Errors and cancellations pass
        // false, and success passes true.
        InstantDownloader.finishDownload(this.downloader, false);
        if (!this.emitter.isCancelled()) {
            this.emitter.onError(InstantDownloader.createDownloadException(this.downloader, nativeInstantError));
        }
    }

    @Override
    public void onSuccess(@NonNull NativeProgressReporter nativeProgressReporter) {
        InstantDownloader.finishDownload(this.downloader, true);
        if (!this.emitter.isCancelled()) {
            this.emitter.onNext(InstantDownloader.COMPLETED_PROGRESS);
            this.emitter.onComplete();
        }
    }

    @Override
    public void onCancellation(@NonNull NativeProgressReporter nativeProgressReporter) {
        InstantDownloader.finishDownload(this.downloader, false);
        if (!this.emitter.isCancelled()) {
            this.emitter.onError(new InstantDownloadException(InstantErrorCode.USER_CANCELLED, "Download canceled", null));
        }
    }
}
