package com.pspdfkit.framework

import com.pspdfkit.utils.PdfLog
import io.reactivex.functions.Consumer

/**
 * Logs a failed subscription of an action executor; the action then simply has no effect.
 */
object SubscribeErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        PdfLog.e("PSPDFKit.Actions", t, "Action could not be executed.")
    }
}
