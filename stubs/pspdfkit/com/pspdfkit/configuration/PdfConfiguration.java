// Stand-in for the PDF SDK's PdfConfiguration: the viewer settings the framework code reads.
package com.pspdfkit.configuration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.annotations.AnnotationReplyFeatures;
import com.pspdfkit.configuration.sharing.ShareFeatures;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Keeps only five viewer settings, each with a builder default, while the SDK's configuration has
 * many more options.
 */
public class PdfConfiguration {
    private final List<AnnotationType> excludedAnnotationTypes;
    @Nullable private final Integer fixedLowResRenderPixelCount;
    private final AnnotationReplyFeatures annotationReplyFeatures;
    private final EnumSet<ShareFeatures> enabledShareFeatures;
    private final boolean textSelectionPopupToolbarEnabled;

    private PdfConfiguration(Builder b) {
        this.excludedAnnotationTypes = new ArrayList<>(b.excludedAnnotationTypes);
        this.fixedLowResRenderPixelCount = b.fixedLowResRenderPixelCount;
        this.annotationReplyFeatures = b.annotationReplyFeatures;
        this.enabledShareFeatures = EnumSet.copyOf(b.enabledShareFeatures);
        this.textSelectionPopupToolbarEnabled = b.textSelectionPopupToolbarEnabled;
    }

    @NonNull
    public List<AnnotationType> getExcludedAnnotationTypes() {
        return excludedAnnotationTypes;
    }

    @Nullable
    public Integer getFixedLowResRenderPixelCount() {
        return fixedLowResRenderPixelCount;
    }

    @NonNull
    public AnnotationReplyFeatures getAnnotationReplyFeatures() {
        return annotationReplyFeatures;
    }

    @NonNull
    public EnumSet<ShareFeatures> getEnabledShareFeatures() {
        return EnumSet.copyOf(enabledShareFeatures);
    }

    public boolean isTextSelectionPopupToolbarEnabled() {
        return textSelectionPopupToolbarEnabled;
    }

    public static class Builder {
        private List<AnnotationType> excludedAnnotationTypes = new ArrayList<>();
        @Nullable private Integer fixedLowResRenderPixelCount;
        private AnnotationReplyFeatures annotationReplyFeatures = AnnotationReplyFeatures.ENABLED;
        private EnumSet<ShareFeatures> enabledShareFeatures = EnumSet.allOf(ShareFeatures.class);
        private boolean textSelectionPopupToolbarEnabled = true;

        @NonNull
        public Builder excludedAnnotationTypes(@NonNull List<AnnotationType> types) {
            this.excludedAnnotationTypes = new ArrayList<>(types);
            return this;
        }

        @NonNull
        public Builder setFixedLowResRenderPixelCount(@Nullable Integer count) {
            this.fixedLowResRenderPixelCount = count;
            return this;
        }

        @NonNull
        public Builder annotationReplyFeatures(@NonNull AnnotationReplyFeatures features) {
            this.annotationReplyFeatures = features;
            return this;
        }

        @NonNull
        public Builder setEnabledShareFeatures(@NonNull EnumSet<ShareFeatures> features) {
            this.enabledShareFeatures = features.isEmpty() ? EnumSet.noneOf(ShareFeatures.class) : EnumSet.copyOf(features);
            return this;
        }

        @NonNull
        public Builder textSelectionPopupToolbarEnabled(boolean enabled) {
            this.textSelectionPopupToolbarEnabled = enabled;
            return this;
        }

        @NonNull
        public PdfConfiguration build() {
            return new PdfConfiguration(this);
        }
    }
}
