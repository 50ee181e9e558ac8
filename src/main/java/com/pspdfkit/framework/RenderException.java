package com.pspdfkit.framework;

import androidx.annotation.NonNull;

/** A page could not be rendered. */
public class RenderException extends Exception {
    public RenderException(@NonNull PageRenderOptions options) {
        super("Could not render " + options);
    }
}
