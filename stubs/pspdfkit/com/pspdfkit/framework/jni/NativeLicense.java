// Stand-in for the SDK native core's licence binding (no native library and no licence here).
package com.pspdfkit.framework.jni;

import androidx.annotation.NonNull;

public final class NativeLicense {
    private NativeLicense() {
    }

    /** The licence the native core holds, as JSON: none was ever registered, so an empty object. */
    @NonNull
    public static String rawJsonString() {
        return "{}";
    }
}
