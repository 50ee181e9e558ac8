// Stand-in for the PDF SDK's DocumentListener (viewer callbacks).
package com.pspdfkit.listeners;

import android.graphics.PointF;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;

public interface DocumentListener {
    boolean onDocumentClick();

    void onDocumentLoaded(@NonNull PdfDocument document);

    void onDocumentLoadFailed(@NonNull Throwable exception);

    boolean onDocumentSave(@NonNull PdfDocument document, @NonNull DocumentSaveOptions saveOptions);

    void onDocumentSaveCancelled(PdfDocument document);

    void onDocumentSaveFailed(@NonNull PdfDocument document, @NonNull Throwable exception);

    void onDocumentSaved(@NonNull PdfDocument document);

    void onDocumentZoomed(@NonNull PdfDocument document, int pageIndex, float scaleFactor);

    void onPageChanged(@NonNull PdfDocument document, int pageIndex);

    void onPageUpdated(@NonNull PdfDocument document, int pageIndex);

    boolean onPageClick(@NonNull PdfDocument document, int pageIndex, @Nullable MotionEvent event, @Nullable PointF pagePosition, @Nullable Annotation clickedAnnotation);
}
