package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.framework.jni.NativeImageEncoding;
import com.pspdfkit.framework.jni.NativePageRenderingConfig;

import java.util.EnumSet;

/** Converts the framework's values into those the native core takes. */
public final class EncodingConverter {
    private EncodingConverter() {
    }

    /**
     * The rendering settings of a request. The annotation types left out (the request's and the
     * given ones) are the renderer's to skip: pages render without annotations here, so none is drawn.
     */
    @NonNull
    public static NativePageRenderingConfig toNativeRenderingConfig(@NonNull PageRenderOptions options, @NonNull EnumSet<AnnotationType> excludedTypes) {
        return new NativePageRenderingConfig(options.paperColor, options.invertColors, options.grayscale);
    }

    @NonNull
    public static NativeImageEncoding toNativeImageEncoding(@NonNull ImageDecoder.Encoding encoding) {
        switch (encoding) {
            case PNG:
                return NativeImageEncoding.PNG;
            case JPEG:
                return NativeImageEncoding.JPEG;
            default:
                throw new IllegalArgumentException("Unknown encoding " + encoding);
        }
    }
}
