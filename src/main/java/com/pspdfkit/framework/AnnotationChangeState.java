package com.pspdfkit.framework;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.WidgetAnnotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.forms.FormElement;

/**
 * One row of the annotation list: an annotation, or a form element shown through its widget.
 * A row can be removed or reordered only while the list is enabled, when its annotation is
 * editable and not locked, and when the configuration does not exclude its type.
 */
public abstract class AnnotationChangeState {
    protected final boolean enabled;

    AnnotationChangeState(boolean enabled) {
        this.enabled = enabled;
    }

    /** The annotation the row shows; null for rows that show none. */
    @Nullable
    public abstract Annotation getAnnotation();

    public boolean isEnabled() {
        return enabled;
    }

    public abstract boolean isRemovable(@NonNull PdfConfiguration configuration);

    public boolean isReorderable(@NonNull PdfConfiguration configuration) {
        return isRemovable(configuration);
    }

    static boolean allowedByConfiguration(@NonNull Annotation annotation, @NonNull PdfConfiguration configuration) {
        return !configuration.getExcludedAnnotationTypes().contains(annotation.getType());
    }

    public static class AnnotationItem extends AnnotationChangeState {
        private final Annotation annotation;

        public AnnotationItem(@NonNull Annotation annotation, boolean enabled) {
            super(enabled);
            this.annotation = annotation;
        }

        @NonNull
        @Override
        public Annotation getAnnotation() {
            return annotation;
        }

        @Override
        public boolean isRemovable(@NonNull PdfConfiguration configuration) {
            return enabled && AnnotationUtils.isEditable(annotation) && !annotation.isLocked()
                    && allowedByConfiguration(annotation, configuration);
        }
    }

    /** A form element: "removing" it resets its field, so it stays listed. */
    public static class FormElementItem extends AnnotationChangeState {
        private final WidgetAnnotation annotation;
        private final FormElement formElement;

        public FormElementItem(@NonNull WidgetAnnotation annotation, @NonNull FormElement formElement, boolean enabled) {
            super(enabled);
            this.annotation = annotation;
            this.formElement = formElement;
        }

        @NonNull
        @Override
        public WidgetAnnotation getAnnotation() {
            return annotation;
        }

        @NonNull
        public FormElement getFormElement() {
            return formElement;
        }

        @Override
        public boolean isRemovable(@NonNull PdfConfiguration configuration) {
            return enabled && AnnotationUtils.isFormElementEditable(formElement) && !annotation.isLocked()
                    && allowedByConfiguration(annotation, configuration);
        }
    }
}
