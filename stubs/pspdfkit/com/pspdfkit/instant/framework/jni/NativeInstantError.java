// Stand-in for the collaboration client's native error value (code and message).
package com.pspdfkit.instant.framework.jni;

import androidx.annotation.NonNull;

public class NativeInstantError {
    private final int code;
    private final String message;

    public NativeInstantError(int code, @NonNull String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @NonNull
    public String getMessage() {
        return message;
    }
}
