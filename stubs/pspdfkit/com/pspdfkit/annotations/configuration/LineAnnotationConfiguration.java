// Stand-in for the PDF SDK's LineAnnotationConfiguration.
package com.pspdfkit.annotations.configuration;

import androidx.annotation.NonNull;

public interface LineAnnotationConfiguration {
    interface Builder {
        @NonNull
        LineAnnotationConfiguration build();
    }
}
