// Stand-in for the collaboration client's InstantDownloadException.
package com.pspdfkit.instant.exceptions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class InstantDownloadException extends Exception {
    private final InstantErrorCode errorCode;

    public InstantDownloadException(@NonNull InstantErrorCode errorCode, @NonNull String message, @Nullable Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    @NonNull
    public InstantErrorCode getErrorCode() {
        return errorCode;
    }
}
