package com.pspdfkit.framework;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.note.AnnotationReviewSummary;
import com.pspdfkit.annotations.note.AnnotationStateChange;

import java.util.List;

import io.reactivex.Single;

/** The annotation provider of a document as the framework uses it: replies, review states, commits. */
public interface ManagedAnnotationProvider extends AnnotationProvider {
    /** The replies to the annotation and their replies, oldest first. */
    @NonNull
    Single<List<Annotation>> getFlattenedAnnotationRepliesAsync(@NonNull Annotation annotation);

    /** Adds a review state change (e.g. "Accepted" by an author) to the annotation. */
    void appendAnnotationState(@NonNull Annotation annotation, @NonNull AnnotationStateChange change);

    /** The latest review state of each author, grouped by state; null when there is none. */
    @Nullable
    AnnotationReviewSummary getReviewSummary(@NonNull Annotation annotation, @Nullable String currentUser);

    /** Marks the pending changes done: the document counts as modified and listeners are told. */
    void commitChanges();
}
