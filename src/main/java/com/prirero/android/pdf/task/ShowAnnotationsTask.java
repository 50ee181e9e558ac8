/*
 * Reads the keys of the note and highlight annotations already in the PDF, then builds a PDFKit
 * annotation for each stored entry that passes the page, rectangle and key checks and adds it to
 * its page. The added annotations go back as the result, and onSuccess passes each one to the
 * callback method for its type. Any exception, including a missing document, reaches onError,
 * which passes on only its message.
 */
package com.prirero.android.pdf.task;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.models.pdf.AnnotationsDocument;
import com.prirero.android.models.pdf.AnnotationsDocument.StoredAnnotation;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.HighlightAnnotation;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.document.PdfDocument;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Puts the stored notes and highlights of an AnnotationsDocument on the pages of the open PDF
 * (skipping those the document already holds, by key, and those of pages it does not have), then
 * tells the callback, on the main thread, of each one added; a failure is one error message.
 */
public class ShowAnnotationsTask extends AsyncTask<AnnotationsDocument, Void, List<Annotation>> {

    public interface ShowAnnotationsCallback {
        void onHighlightAnnotationLoaded(@NonNull HighlightAnnotation highlightAnnotation);

        void onTextAnnotationLoaded(@NonNull NoteAnnotation noteAnnotation);

        void onShowAnnotationsError(String message);
    }

    private final ShowAnnotationsCallback callback;
    private final PdfDocument pdfDocument;

    public ShowAnnotationsTask(@NonNull ShowAnnotationsCallback callback, @NonNull PdfDocument pdfDocument) {
        this.callback = callback;
        this.pdfDocument = pdfDocument;
    }

    @Override
    protected List<Annotation> doInBackground(AnnotationsDocument... documents) throws Exception {
        // An empty argument array is treated like a null document, so the task fails instead of
        // showing nothing.
        AnnotationsDocument document = documents.length == 0 ? null : documents[0];
        if (document == null) {
            throw new IOException("No annotations document to show");
        }
        AnnotationProvider provider = pdfDocument.getAnnotationProvider();
        // Holds both the uuid and the name of each existing annotation, so a stored key matches
        // either. fromStored sets the name to the stored key, so entries added on an earlier run
        // are found here and not added twice.
        Set<String> present = new HashSet<>();
        for (Annotation annotation : provider.getAllAnnotationsOfType(EnumSet.of(AnnotationType.NOTE, AnnotationType.HIGHLIGHT))) {
            present.add(annotation.getUuid());
            if (annotation.getName() != null) {
                present.add(annotation.getName());
            }
        }
        List<Annotation> added = new ArrayList<>();
        for (StoredAnnotation stored : document.getAnnotations()) {
            // Valid pages run from 0 to pageCount - 1, so page 5 of a 5-page PDF is skipped. A
            // null key is never matched, so keyless entries are always added.
            if (stored.page < 0 || stored.page >= pdfDocument.getPageCount() || stored.rects.isEmpty()
                    || (stored.key != null && present.contains(stored.key))) {
                continue;
            }
            // Null for stored entries that are neither a note nor a highlight.
            Annotation annotation = fromStored(stored);
            if (annotation == null) {
                continue;
            }
            // The annotation is on the page before the callback hears of it, which happens later,
            // on the main thread.
            provider.addAnnotationToPage(annotation);
            added.add(annotation);
        }
        return added;
    }

    @Override
    protected void onSuccess(List<Annotation> annotations) {
        for (Annotation annotation : annotations) {
            // fromStored only builds these two types, so every added annotation reaches one of the
            // two callbacks.
            if (annotation instanceof HighlightAnnotation) {
                callback.onHighlightAnnotationLoaded((HighlightAnnotation) annotation);
            } else if (annotation instanceof NoteAnnotation) {
                callback.onTextAnnotationLoaded((NoteAnnotation) annotation);
            }
        }
    }

    @Override
    protected void onError(Throwable throwable) {
        callback.onShowAnnotationsError(throwable.getMessage());
    }

    private static Annotation fromStored(StoredAnnotation stored) {
        Annotation annotation;
        if (stored.isNote()) {
            // A note takes only the first rectangle, and null contents become an empty string.
            annotation = new NoteAnnotation(stored.page, toRect(stored.rects.get(0)),
                    stored.contents == null ? "" : stored.contents, stored.icon);
        } else if (stored.isHighlight()) {
            List<RectF> rects = new ArrayList<>();
            for (float[] rect : stored.rects) {
                rects.add(toRect(rect));
            }
            annotation = new HighlightAnnotation(stored.page, rects);
            // Unlike a note, a highlight keeps null contents as they are.
            annotation.setContents(stored.contents);
        } else {
            return null;
        }
        annotation.setName(stored.key);
        annotation.setColor(stored.color);
        annotation.setCreator(stored.creator);
        return annotation;
    }

    private static RectF toRect(float[] values) {
        // The array is read as left, top, right, bottom and must hold at least four values.
        return new RectF(values[0], values[1], values[2], values[3]);
    }
}
