package com.pspdfkit.framework.jni;

import androidx.annotation.ColorInt;

/**
 * The rendering settings handed to the page renderer: paper colour and colour transforms.
 */
public class NativePageRenderingConfig {
    @ColorInt public final int paperColor;
    public final boolean invertColors;
    public final boolean grayscale;

    public NativePageRenderingConfig(@ColorInt int paperColor, boolean invertColors, boolean grayscale) {
        this.paperColor = paperColor;
        this.invertColors = invertColors;
        this.grayscale = grayscale;
    }
}
