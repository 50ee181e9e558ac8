// Stand-in for the PDF SDK's WidgetAnnotation (the on-page part of a form field).
package com.pspdfkit.annotations;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.forms.FormElement;

public class WidgetAnnotation extends Annotation {
    @Nullable private FormElement formElement;

    public WidgetAnnotation(int pageIndex, @NonNull RectF rect) {
        super(AnnotationType.WIDGET, pageIndex);
        setBoundingBoxQuietly(rect);
    }

    /** The form element this widget shows; null when the widget belongs to no form field. */
    @Nullable
    public FormElement getFormElement() {
        return formElement;
    }

    public void setFormElement(@Nullable FormElement formElement) {
        this.formElement = formElement;
    }
}
