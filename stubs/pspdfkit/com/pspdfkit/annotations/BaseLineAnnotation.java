// Stand-in for the PDF SDK's BaseLineAnnotation: line-like annotations whose width is the border width.
package com.pspdfkit.annotations;

import androidx.annotation.NonNull;

public abstract class BaseLineAnnotation extends Annotation {
    protected BaseLineAnnotation(@NonNull AnnotationType type, int pageIndex) {
        super(type, pageIndex);
    }

    public float getLineWidth() {
        return getBorderWidth();
    }

    public void setLineWidth(float lineWidth) {
        setBorderWidth(lineWidth);
    }
}
