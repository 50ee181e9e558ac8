// Stand-in for the PDF SDK's ActionSender: what triggered an action (an annotation or nothing).
package com.pspdfkit.annotations.actions;

import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;

public class ActionSender {
    @Nullable private final Annotation annotation;

    public ActionSender(@Nullable Annotation annotation) {
        this.annotation = annotation;
    }

    @Nullable
    public Annotation getAnnotation() {
        return annotation;
    }
}
