package com.prirero.android.pdf.task;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.models.pdf.AnnotationsDocument;
import com.prirero.android.models.pdf.AnnotationsDocument.StoredAnnotation;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.BaseRectsAnnotation;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.TextMarkupAnnotation;
import com.pspdfkit.annotations.AnnotationType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stores the given notes and highlights as the AnnotationsDocument's whole content (the document's
 * current set replaces the stored one) in the active event's device database. The annotations are
 * read when the task is made, so later edits do not leak into a running save. Other annotation
 * types are left out. A failure is logged.
 */
public class SaveAnnotationsTask extends AsyncTask<AnnotationsDocument, Void, AnnotationsDocument> {

    private final List<StoredAnnotation> storedAnnotations;

    public SaveAnnotationsTask(@NonNull List<Annotation> annotations) {
        List<StoredAnnotation> stored = new ArrayList<>();
        for (Annotation annotation : annotations) {
            StoredAnnotation entry = toStored(annotation);
            if (entry != null) {
                stored.add(entry);
            }
        }
        storedAnnotations = Collections.unmodifiableList(stored);
    }

    @Override
    protected AnnotationsDocument doInBackground(AnnotationsDocument... documents) throws Exception {
        AnnotationsDocument document = documents.length == 0 ? null : documents[0];
        if (document == null) {
            throw new IOException("No annotations document to save into");
        }
        document.setAnnotations(storedAnnotations);
        LoadAnnotationDocumentTask.annotationsDatabase().create(document);
        return document;
    }

    /** The key of an annotation: its name, else its uuid. */
    static String keyOf(Annotation annotation) {
        return annotation.getName() != null ? annotation.getName() : annotation.getUuid();
    }

    private static StoredAnnotation toStored(Annotation annotation) {
        StoredAnnotation entry = new StoredAnnotation();
        if (annotation.getType() == AnnotationType.NOTE && annotation instanceof NoteAnnotation) {
            entry.kind = StoredAnnotation.NOTE;
            entry.icon = ((NoteAnnotation) annotation).getIconName();
            entry.rects.add(toArray(annotation.getBoundingBox()));
        } else if (annotation.getType() == AnnotationType.HIGHLIGHT && annotation instanceof TextMarkupAnnotation) {
            entry.kind = StoredAnnotation.HIGHLIGHT;
            for (RectF rect : ((BaseRectsAnnotation) annotation).getRects()) {
                entry.rects.add(toArray(rect));
            }
        } else {
            return null;
        }
        entry.key = keyOf(annotation);
        entry.page = annotation.getPageIndex();
        entry.contents = annotation.getContents();
        entry.color = annotation.getColor();
        entry.creator = annotation.getCreator();
        return entry;
    }

    private static float[] toArray(RectF rect) {
        return new float[]{rect.left, rect.top, rect.right, rect.bottom};
    }
}
