package com.pspdfkit.framework;

import androidx.annotation.Nullable;

import io.reactivex.disposables.Disposable;

/** Disposing of subscriptions that may be missing. */
public final class DisposableUtils {
    private DisposableUtils() {
    }

    public static void dispose(@Nullable Disposable disposable) {
        CollectionUtils.dispose(disposable);
    }
}
