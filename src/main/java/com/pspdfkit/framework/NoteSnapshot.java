package com.pspdfkit.framework;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.NoteAnnotation;

/**
 * The state of a note (or other annotation) at one moment, recorded in the edit history when a
 * note is added or removed, or kept by the editor to restore its contents.
 */
public class NoteSnapshot {

    public enum Kind {
        ADDED,
        REMOVED,
        STATE
    }

    private final Kind kind;
    private final Annotation annotation;
    private final int pageIndex;
    @Nullable private final String contents;
    private final int color;
    @Nullable private final String iconName;

    private NoteSnapshot(@NonNull Kind kind, @NonNull Annotation annotation) {
        this.kind = kind;
        this.annotation = annotation;
        this.pageIndex = annotation.getPageIndex();
        this.contents = annotation.getContents();
        this.color = annotation.getColor();
        this.iconName = annotation instanceof NoteAnnotation ? ((NoteAnnotation) annotation).getIconName() : null;
    }

    @NonNull
    public static NoteSnapshot forAdded(@NonNull Annotation annotation) {
        return new NoteSnapshot(Kind.ADDED, annotation);
    }

    @NonNull
    public static NoteSnapshot forRemoved(@NonNull Annotation annotation) {
        return new NoteSnapshot(Kind.REMOVED, annotation);
    }

    @NonNull
    public static NoteSnapshot fromAnnotation(@NonNull Annotation annotation) {
        return new NoteSnapshot(Kind.STATE, annotation);
    }

    @NonNull
    public Kind getKind() {
        return kind;
    }

    @NonNull
    public Annotation getAnnotation() {
        return annotation;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    @Nullable
    public String getContents() {
        return contents;
    }

    public int getColor() {
        return color;
    }

    @Nullable
    public String getIconName() {
        return iconName;
    }

    /** Puts the recorded contents, colour and icon back on the annotation. */
    public void restore() {
        annotation.setContents(contents);
        annotation.setColor(color);
        if (iconName != null && annotation instanceof NoteAnnotation) {
            ((NoteAnnotation) annotation).setIconName(iconName);
        }
    }
}
