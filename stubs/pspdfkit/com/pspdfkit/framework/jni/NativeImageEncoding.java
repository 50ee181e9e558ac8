// Stand-in for the SDK native core's image encoding enum.
package com.pspdfkit.framework.jni;

public enum NativeImageEncoding {
    PNG,
    JPEG
}
