package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import com.pspdfkit.document.PdfDocument;

import io.reactivex.Completable;

/**
 * Gets an opened document ready for the viewer: its annotations are read in (every page once),
 * so the first page shown does not wait for them.
 */
public class DocumentPreparer {
    @NonNull
    public Completable prepare(@NonNull PdfDocument document) {
        return Completable.fromAction(() -> {
            for (int i = 0; i < document.getPageCount(); i++) {
                document.getAnnotationProvider().getAnnotations(i);
            }
        });
    }
}
