package com.pspdfkit.framework

import io.reactivex.disposables.Disposable

/** Disposes the subscription if there is one and it is still live. */
fun Disposable?.safelyDispose() {
    DisposableUtils.dispose(this)
}
