// Stand-in for the PDF SDK's FormElement: one widget of a form field.
package com.pspdfkit.forms;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.WidgetAnnotation;

public class FormElement {
    private final FormField formField;
    private final WidgetAnnotation annotation;
    private final boolean readOnly;

    /**
     * Unlike the SDK, which builds form elements itself, this stub lets callers construct one.
     */
    public FormElement(@NonNull FormField formField, @NonNull WidgetAnnotation annotation, boolean readOnly) {
        this.formField = formField;
        this.annotation = annotation;
        this.readOnly = readOnly;
        annotation.setFormElement(this);
    }

    @NonNull
    public FormField getFormField() {
        return formField;
    }

    @NonNull
    public WidgetAnnotation getAnnotation() {
        return annotation;
    }

    public boolean isReadOnly() {
        return readOnly;
    }
}
