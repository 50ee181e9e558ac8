/*
 * A NoteState with no content: it reports ready and visible but not editable, returns empty
 * strings for creator, title and summary, a null review summary and id 0, and ignores setModified.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.note.AnnotationReviewSummary;

import java.util.HashSet;
import java.util.Set;

public class EmptyNoteState extends NoteState {
    @NonNull
    @Override
    public Set<NoteModel.NoteChangeListener> getListeners() {
        // A fresh empty set is returned on each call, so listeners added to it are not kept.
        return new HashSet<>();
    }

    @NonNull
    @Override
    public String getCreator() {
        return "";
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void setModified(boolean modified) {

    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @NonNull
    @Override
    public String getTitle() {
        return "";
    }

    @Override
    @Nullable
    public AnnotationReviewSummary getReviewSummary() {
        return null;
    }

    @Override
    public int getId() {
        return 0;
    }

    @NonNull
    @Override
    public String getSummaryText() {
        return "";
    }
}
