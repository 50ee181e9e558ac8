package com.pspdfkit.framework;

/** The colour transform of rendered pages. */
public enum ColorMode {
    NORMAL,
    INVERTED,
    GRAYSCALE
}
