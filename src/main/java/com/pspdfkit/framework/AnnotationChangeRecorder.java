package com.pspdfkit.framework;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.NoteAnnotation;

import java.util.Objects;

/**
 * Records the changes made to one annotation between startRecording and stopRecording as one
 * edit of the history (undo puts back contents, colour and icon as they were at the start).
 */
public final class AnnotationChangeRecorder {
    @NonNull private final Annotation annotation;
    @NonNull private final EditHistory editHistory;
    @Nullable private NoteSnapshot before;

    private AnnotationChangeRecorder(@NonNull Annotation annotation, @NonNull EditHistory editHistory) {
        this.annotation = annotation;
        this.editHistory = editHistory;
    }

    @NonNull
    public static AnnotationChangeRecorder create(@NonNull Annotation annotation, @NonNull EditHistory editHistory) {
        return new AnnotationChangeRecorder(annotation, editHistory);
    }

    public void startRecording() {
        before = NoteSnapshot.fromAnnotation(annotation);
    }

    /** Ends the recording; a change is recorded only if something differs from the start. */
    public void stopRecording() {
        NoteSnapshot start = before;
        before = null;
        if (start == null || !(editHistory instanceof DefaultEditHistory)) return;
        String icon = annotation instanceof NoteAnnotation ? ((NoteAnnotation) annotation).getIconName() : null;
        boolean changed = !Objects.equals(start.getContents(), annotation.getContents())
                || start.getColor() != annotation.getColor()
                || !Objects.equals(start.getIconName(), icon);
        if (changed) ((DefaultEditHistory) editHistory).record(start);
    }
}
