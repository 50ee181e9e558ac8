package com.pspdfkit.framework;

import android.graphics.Color;

import androidx.annotation.NonNull;

import com.pspdfkit.configuration.PdfConfiguration;

/** Derives settings of the framework from a viewer configuration. */
public final class ConfigurationUtils {
    private ConfigurationUtils() {
    }

    /**
     * How pages of the document render under the configuration: on white paper, leaving out the
     * annotation types the configuration excludes.
     */
    @NonNull
    public static PageRenderConfiguration getPageRenderConfiguration(@NonNull PdfConfiguration configuration, @NonNull DocumentHandle document) {
        return new PageRenderConfiguration(Color.WHITE, false, false, configuration.getExcludedAnnotationTypes());
    }
}
