// Stand-in for the PDF SDK's RichMediaExecuteAction: runs a command on a rich media annotation (found by name).
package com.pspdfkit.annotations.actions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.RichMediaAnnotation;
import com.pspdfkit.document.PdfDocument;

import io.reactivex.Maybe;

public class RichMediaExecuteAction extends Action {
    @Nullable private final String annotationName;
    private final int pageIndex;

    public RichMediaExecuteAction(int pageIndex, @Nullable String annotationName) {
        this.pageIndex = pageIndex;
        this.annotationName = annotationName;
    }

    /** The rich media annotation on the action's page with the action's name; empty if there is none. */
    @NonNull
    public Maybe<RichMediaAnnotation> getRichMediaAnnotationAsync(@NonNull final PdfDocument document) {
        return Maybe.fromCallable(() -> {
            if (pageIndex < 0 || pageIndex >= document.getPageCount()) return null;
            for (Annotation a : document.getAnnotationProvider().getAnnotations(pageIndex)) {
                if (a instanceof RichMediaAnnotation && (annotationName == null || annotationName.equals(a.getName()))) {
                    return (RichMediaAnnotation) a;
                }
            }
            return null;
        });
    }
}
