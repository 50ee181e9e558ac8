package com.pspdfkit.framework;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.note.AnnotationReviewSummary;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the note editor shows of one annotation (the note or a reply), edited there before it is
 * saved back: contents, colour, icon, and its review summary. Changes tell the listeners in
 * getListeners() and mark the state modified.
 */
public class NoteState {
    @Nullable private final Annotation annotation;
    @Nullable private AnnotationReviewSummary reviewSummary;
    private final boolean editable;
    @Nullable private String contents;
    @ColorInt private int color;
    @NonNull private String iconName;
    private boolean modified;
    private final Set<NoteModel.NoteChangeListener> listeners = new HashSet<>();

    public NoteState(@NonNull Annotation annotation, @Nullable AnnotationReviewSummary reviewSummary, boolean editable) {
        this.annotation = annotation;
        this.reviewSummary = reviewSummary;
        this.editable = editable;
        this.contents = annotation.getContents();
        this.color = annotation.getColor();
        this.iconName = annotation instanceof NoteAnnotation ? ((NoteAnnotation) annotation).getIconName() : NoteAnnotation.NOTE;
    }

    /** For a state with no annotation behind it (the empty note). */
    protected NoteState() {
        this.annotation = null;
        this.editable = false;
        this.iconName = NoteAnnotation.NOTE;
    }

    @NonNull
    public Annotation getAnnotation() {
        if (annotation == null) throw new IllegalStateException("This note state has no annotation");
        return annotation;
    }

    /** The listeners of this state (the set itself: add to it to listen). */
    @NonNull
    public Set<NoteModel.NoteChangeListener> getListeners() {
        return listeners;
    }

    @NonNull
    public String getCreator() {
        String creator = annotation == null ? null : annotation.getCreator();
        return creator == null ? "" : creator;
    }

    /** A state is ready once it has its annotation. */
    public boolean isReady() {
        return annotation != null;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isEditable() {
        return editable;
    }

    /** Hidden replies (review states) are not shown as notes. */
    public boolean isVisible() {
        return annotation == null || !annotation.hasFlag(com.pspdfkit.annotations.AnnotationFlags.HIDDEN)
                || annotation.isReply();
    }

    /** The title of the note: who wrote it. */
    @NonNull
    public String getTitle() {
        return getCreator();
    }

    @Nullable
    public String getContents() {
        return contents;
    }

    public void setContents(@Nullable String contents) {
        this.contents = contents;
        changed();
    }

    @ColorInt
    public int getColor() {
        return color;
    }

    public void setColor(@ColorInt int color) {
        this.color = color;
        changed();
    }

    @NonNull
    public String getIconName() {
        return iconName;
    }

    public void setIconName(@NonNull String iconName) {
        this.iconName = iconName;
        changed();
    }

    @Nullable
    public AnnotationReviewSummary getReviewSummary() {
        return reviewSummary;
    }

    public void setReviewSummary(@Nullable AnnotationReviewSummary reviewSummary) {
        this.reviewSummary = reviewSummary;
        changed();
    }

    /** A number that tells the annotations of a document apart; 0 when there is none. */
    public int getId() {
        return annotation == null ? 0 : annotation.getUuid().hashCode();
    }

    /** The review states, e.g. "Accepted: Ann, Bob; Rejected: Cy"; empty without a review. */
    @NonNull
    public String getSummaryText() {
        if (reviewSummary == null) return "";
        List<String> parts = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : reviewSummary.getReviewNames().entrySet()) {
            parts.add(entry.getKey() + ": " + String.join(", ", entry.getValue()));
        }
        return String.join("; ", parts);
    }

    private void changed() {
        modified = true;
        for (NoteModel.NoteChangeListener listener : new ArrayList<>(listeners)) {
            listener.onNoteChanged(this);
        }
    }
}
