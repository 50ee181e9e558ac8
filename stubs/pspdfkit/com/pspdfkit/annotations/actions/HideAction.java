// Stand-in for the PDF SDK's HideAction: hides or shows a set of annotations (by name).
package com.pspdfkit.annotations.actions;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.PdfDocument;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;

public class HideAction extends Action {
    private final List<String> annotationNames;
    private final boolean hide;

    public HideAction(@NonNull List<String> annotationNames, boolean hide) {
        this.annotationNames = new ArrayList<>(annotationNames);
        this.hide = hide;
    }

    public boolean shouldHide() {
        return hide;
    }

    /** The document's annotations whose names this action lists. */
    @NonNull
    public Single<List<Annotation>> getAnnotationsAsync(@NonNull final PdfDocument document) {
        return Single.fromCallable(() -> {
            List<Annotation> found = new ArrayList<>();
            for (int page = 0; page < document.getPageCount(); page++) {
                for (Annotation a : document.getAnnotationProvider().getAnnotations(page)) {
                    if (a.getName() != null && annotationNames.contains(a.getName())) found.add(a);
                }
            }
            return found;
        });
    }
}
