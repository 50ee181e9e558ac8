// Stand-in for the collaboration client's native progress callbacks.
package com.pspdfkit.instant.framework.jni;

import androidx.annotation.NonNull;

public abstract class NativeProgressObserver {
    public abstract void onProgress(@NonNull NativeProgressReporter reporter);

    public abstract void onError(@NonNull NativeProgressReporter reporter, @NonNull NativeInstantError error);

    public abstract void onSuccess(@NonNull NativeProgressReporter reporter);

    public abstract void onCancellation(@NonNull NativeProgressReporter reporter);
}
