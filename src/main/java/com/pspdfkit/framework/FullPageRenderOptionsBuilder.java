package com.pspdfkit.framework;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.ui.drawable.PdfDrawable;

import java.util.List;

/**
 * The short form of FullPageRenderOptions.FullPageRenderOptionsBuilder, taking a page render
 * configuration (its paper colour and colour transforms; its left-out types unless set here).
 */
public class FullPageRenderOptionsBuilder {
    @NonNull private final FullPageRenderOptions.FullPageRenderOptionsBuilder builder;

    public FullPageRenderOptionsBuilder(@NonNull DocumentHandle document, int pageIndex) {
        builder = new FullPageRenderOptions.FullPageRenderOptionsBuilder(document, pageIndex);
    }

    public FullPageRenderOptionsBuilder priority(int priority) {
        builder.setPriority(priority);
        return this;
    }

    public FullPageRenderOptionsBuilder renderConfiguration(@NonNull PageRenderConfiguration configuration) {
        builder.setBackgroundColor(configuration.paperColor)
                .setColorMode(configuration.grayscale ? ColorMode.GRAYSCALE : ColorMode.NORMAL)
                .setInvertColors(configuration.invertColors)
                .setExcludedAnnotationTypes(configuration.excludedAnnotationTypes);
        return this;
    }

    public FullPageRenderOptionsBuilder width(int width) {
        builder.setWidth(width);
        return this;
    }

    public FullPageRenderOptionsBuilder height(int height) {
        builder.setHeight(height);
        return this;
    }

    /** The paper colour (0 is transparent paper). */
    public FullPageRenderOptionsBuilder backgroundColor(@ColorInt int color) {
        builder.setBackgroundColor(color);
        return this;
    }

    public FullPageRenderOptionsBuilder excludedAnnotationTypes(@NonNull List<AnnotationType> types) {
        builder.setExcludedAnnotationTypes(types);
        return this;
    }

    public FullPageRenderOptionsBuilder drawables(@NonNull List<? extends PdfDrawable> drawables) {
        builder.setDrawables(drawables);
        return this;
    }

    /** Whether the page bitmap renderer (and its cache) may serve the render. */
    public FullPageRenderOptionsBuilder useCache(boolean enabled) {
        builder.setUseCache(enabled);
        return this;
    }

    @NonNull
    public FullPageRenderOptions build() {
        return builder.build();
    }
}
