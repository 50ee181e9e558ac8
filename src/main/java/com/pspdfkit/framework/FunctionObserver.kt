/*
 * Passes a Maybe's success value to a LazyHolder.ResultCallback; upstream errors are logged, and
 * completion is ignored. If the callback throws, the exception goes to the optional error handler,
 * or is rethrown when there is none.
 */
package com.pspdfkit.framework

import com.pspdfkit.utils.PdfLog

import io.reactivex.exceptions.Exceptions
import io.reactivex.functions.Consumer
import io.reactivex.observers.DisposableMaybeObserver

class FunctionObserver<T> constructor(
        // Invoked with the emitted object.
        private val function: LazyHolder.ResultCallback<T>,
        // When provided, is invoked when function throws unhandled exception.
        private val errorHandler: Consumer<Throwable>?) : DisposableMaybeObserver<T>() {

    override fun onComplete() {
        // no-op
    }

    override fun onError(throwable: Throwable) {
        PdfLog.e("PSPDFKit", throwable, throwable.message)
    }

    override fun onSuccess(result: T & Any) {
        try {
            function.apply(result)
        } catch (t: Throwable) {
            if (errorHandler == null) {
                throw t
            }

            try {
                errorHandler.accept(t)
            } catch (t2: Throwable) {
                // Fatal errors from the handler still propagate; any other error is only logged as
                // a warning.
                Exceptions.throwIfFatal(t2)
                PdfLog.w("PSPDFKit", t2, "Custom error handler illegally threw unhandled exception.")
            }
        }
    }
}
