/*
 * Logs the error of a failed rich media action under the PSPDFKit.Actions tag.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import com.pspdfkit.utils.PdfLog;

import io.reactivex.functions.Consumer;

/**
 * Logs a rich media action whose annotation could not be loaded.
 */
final class RichMediaExecuteErrorConsumer implements Consumer<Throwable> {
    /**
     * One shared instance, since the class holds no state.
     */
    static final RichMediaExecuteErrorConsumer instance = new RichMediaExecuteErrorConsumer();

    private RichMediaExecuteErrorConsumer() {
    }

    @Override
    public void accept(@NonNull Throwable throwable) {
        PdfLog.e("PSPDFKit.Actions", throwable, "Rich media action could not be executed.");
    }
}
