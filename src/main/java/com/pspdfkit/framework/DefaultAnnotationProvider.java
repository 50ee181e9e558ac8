/*
 * Keeps the annotations of one DocumentHandle in memory, one list per page, where an annotation's
 * position in its list is its z index. Changes to the lists, the review states and the modified
 * flag happen under this object's lock, and listeners are told after the lock is released. Each
 * stored annotation gets the shared change listener, so its own edits reach onAnnotationChanged,
 * mark the document modified and go out as onAnnotationUpdated. DocumentHandle uses restore when
 * opening and isModified, allAnnotations and clearModified when saving.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.note.AnnotationReviewSummary;
import com.pspdfkit.annotations.note.AnnotationStateChange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * The annotation store of one DocumentHandle: per page a list in z order (bottom first).
 * Adding, changing, moving or removing an annotation marks the document modified and tells the
 * listeners.
 */
public class DefaultAnnotationProvider implements ManagedAnnotationProvider {
    private final DocumentHandle document;
    /**
     * Indexed by page and sized once in the constructor from the document's page count, so page()
     * rejects any index outside it.
     */
    private final List<List<Annotation>> pages = new ArrayList<>();
    private final ListenerList<OnAnnotationUpdatedListener> listeners = new ListenerList<>();
    /**
     * One shared instance, so the reference set when an annotation is added is the same one
     * cleared when it is removed.
     */
    private final Annotation.ChangeListener changeListener = this::onAnnotationChanged;
    /**
     * Set by adding, removing, moving, changing and commitChanges; cleared only by clearModified
     * after a save.
     */
    private boolean modified;
    /** Review state changes per annotation (by uuid), oldest first. */
    private final Map<String, List<AnnotationStateChange>> reviewStates = new HashMap<>();

    DefaultAnnotationProvider(@NonNull DocumentHandle document) {
        this.document = document;
        for (int i = 0; i < document.getPageCount(); i++) {
            pages.add(new ArrayList<Annotation>());
        }
    }

    private List<Annotation> page(int pageIndex) {
        // Guards every page access: for a 3-page document, index 3 or -1 throws
        // IllegalArgumentException naming the page count.
        if (pageIndex < 0 || pageIndex >= pages.size()) {
            throw new IllegalArgumentException("Invalid page index " + pageIndex + " (document has " + pages.size() + " pages)");
        }
        return pages.get(pageIndex);
    }

    @NonNull
    @Override
    public synchronized List<Annotation> getAnnotations(int pageIndex) {
        // A copy, so callers may keep or change the list without touching the store.
        return new ArrayList<>(page(pageIndex));
    }

    @NonNull
    @Override
    public Observable<List<Annotation>> getAnnotationsAsync(int pageIndex) {
        // The blocking call runs on the io scheduler once subscribed.
        return Observable.fromCallable(() -> getAnnotations(pageIndex)).subscribeOn(Schedulers.io());
    }

    @NonNull
    @Override
    public synchronized List<Annotation> getAllAnnotationsOfType(@NonNull EnumSet<AnnotationType> types) {
        List<Annotation> result = new ArrayList<>();
        // Results come in page order, then bottom to top within a page; the annotations themselves
        // are not copied.
        for (List<Annotation> annotations : pages) {
            for (Annotation a : annotations) {
                if (types.contains(a.getType())) result.add(a);
            }
        }
        return result;
    }

    /** Replies to the annotation, and replies to those, in page order. */
    @NonNull
    public synchronized List<Annotation> getFlattenedReplies(@NonNull Annotation annotation, boolean recursive) {
        List<Annotation> replies = new ArrayList<>();
        // Only the parent's own page is searched, so replies on another page are not found.
        for (Annotation a : page(annotation.getPageIndex())) {
            if (annotation.getUuid().equals(a.getInReplyToUuid())) {
                replies.add(a);
                // Depth first: with page list [B, C, D], where B and C reply to A and D replies to
                // B, the result for A is [B, D, C].
                if (recursive) replies.addAll(getFlattenedReplies(a, true));
            }
        }
        return replies;
    }

    @Override
    public void addAnnotationToPage(@NonNull Annotation annotation) {
        synchronized (this) {
            // An annotation reported as attached is refused with IllegalStateException before any
            // state changes.
            if (annotation.isAttached()) {
                throw new IllegalStateException("Annotation is already attached to a document");
            }
            // Appended last, so it sits on top of the page's z order; a page index outside the
            // document throws here.
            page(annotation.getPageIndex()).add(annotation);
            annotation.getInternal().setChangeListener(changeListener);
            modified = true;
        }
        // Listeners are told after the lock is released.
        for (OnAnnotationUpdatedListener l : listeners) l.onAnnotationCreated(annotation);
    }

    @NonNull
    @Override
    public Completable addAnnotationToPageAsync(@NonNull Annotation annotation) {
        return Completable.fromAction(() -> addAnnotationToPage(annotation)).subscribeOn(Schedulers.io());
    }

    @Override
    public void removeAnnotationFromPage(@NonNull Annotation annotation) {
        synchronized (this) {
            // remove matches by equals; an annotation not on its page returns here with nothing
            // marked and no listener told.
            if (!page(annotation.getPageIndex()).remove(annotation)) {
                return;
            }
            // Detached from change tracking, so its later edits no longer mark this document
            // modified.
            annotation.getInternal().setChangeListener(null);
            modified = true;
        }
        for (OnAnnotationUpdatedListener l : listeners) l.onAnnotationRemoved(annotation);
    }

    @NonNull
    @Override
    public Completable removeAnnotationFromPageAsync(@NonNull Annotation annotation) {
        return Completable.fromAction(() -> removeAnnotationFromPage(annotation)).subscribeOn(Schedulers.io());
    }

    @Override
    public synchronized int getZIndex(@NonNull Annotation annotation) {
        // The z index is the list position, with 0 at the bottom.
        int index = page(annotation.getPageIndex()).indexOf(annotation);
        if (index < 0) throw new IllegalStateException("Annotation is not attached to this document");
        return index;
    }

    @NonNull
    @Override
    public Single<Integer> getZIndexAsync(@NonNull Annotation annotation) {
        return Single.fromCallable(() -> getZIndex(annotation)).subscribeOn(Schedulers.io());
    }

    /** Moves the annotation to the z index (clamped to the page's range). */
    @Override
    public void moveAnnotation(@NonNull Annotation annotation, int zIndex) {
        List<Annotation> oldOrder;
        List<Annotation> newOrder;
        synchronized (this) {
            List<Annotation> list = page(annotation.getPageIndex());
            int from = list.indexOf(annotation);
            if (from < 0) throw new IllegalStateException("Annotation is not attached to this document");
            // Out-of-range targets clamp to the page's ends: with three annotations, zIndex 7
            // becomes 2 and -1 becomes 0.
            int to = CollectionUtils.clamp(zIndex, 0, list.size() - 1);
            // No move means no modified flag and no notification.
            if (from == to) return;
            // Listeners get copies from before and after the move, so the orders they see stay
            // fixed if the page list changes later.
            oldOrder = Collections.unmodifiableList(new ArrayList<>(list));
            // Remove, then insert at the target: moving A from 0 to 2 in [A, B, C] gives [B, C,
            // A].
            list.remove(from);
            list.add(to, annotation);
            newOrder = Collections.unmodifiableList(new ArrayList<>(list));
            modified = true;
        }
        for (OnAnnotationUpdatedListener l : listeners) {
            l.onAnnotationZOrderChanged(annotation.getPageIndex(), oldOrder, newOrder);
        }
    }

    @NonNull
    @Override
    public Completable moveAnnotationAsync(@NonNull Annotation annotation, int zIndex) {
        return Completable.fromAction(() -> moveAnnotation(annotation, zIndex)).subscribeOn(Schedulers.io());
    }

    @Override
    public void addOnAnnotationUpdatedListener(@NonNull OnAnnotationUpdatedListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeOnAnnotationUpdatedListener(@NonNull OnAnnotationUpdatedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Reached through changeListener for edits of any stored annotation, and from
     * appendAnnotationState.
     */
    private void onAnnotationChanged(@NonNull Annotation annotation) {
        synchronized (this) {
            modified = true;
        }
        for (OnAnnotationUpdatedListener l : listeners) l.onAnnotationUpdated(annotation);
    }

    synchronized boolean isModified() {
        return modified;
    }

    synchronized void clearModified() {
        modified = false;
    }

    /** All annotations, page by page, in z order. */
    synchronized List<Annotation> allAnnotations() {
        // DocumentHandle writes this order to the side file, and restore appends it back page by
        // page, which keeps the z order.
        List<Annotation> all = new ArrayList<>();
        for (List<Annotation> list : pages) all.addAll(list);
        return all;
    }

    /** Puts saved annotations back without marking the document modified. */
    synchronized void restore(@NonNull List<Annotation> saved) {
        for (Annotation a : saved) {
            // Annotations whose page index is outside this document are dropped without notice.
            if (a.getPageIndex() < 0 || a.getPageIndex() >= pages.size()) continue;
            // Neither marks the document modified nor tells listeners, so a freshly opened
            // document reports no changes.
            pages.get(a.getPageIndex()).add(a);
            a.getInternal().setChangeListener(changeListener);
        }
    }

    @NonNull
    @Override
    public Single<List<Annotation>> getFlattenedAnnotationRepliesAsync(@NonNull Annotation annotation) {
        return Single.fromCallable(() -> getFlattenedReplies(annotation, true)).subscribeOn(Schedulers.io());
    }

    @Override
    public void appendAnnotationState(@NonNull Annotation annotation, @NonNull AnnotationStateChange change) {
        synchronized (this) {
            // The list for a uuid is created on that annotation's first state change.
            List<AnnotationStateChange> states = reviewStates.get(annotation.getUuid());
            if (states == null) {
                states = new ArrayList<>();
                reviewStates.put(annotation.getUuid(), states);
            }
            states.add(change);
        }
        // Outside the lock, this marks the document modified and tells listeners through
        // onAnnotationUpdated.
        onAnnotationChanged(annotation);
    }

    /** Each author counts with the last state they set; the current user's name is not special here. */
    @Nullable
    @Override
    public synchronized AnnotationReviewSummary getReviewSummary(@NonNull Annotation annotation, @Nullable String currentUser) {
        List<AnnotationStateChange> states = reviewStates.get(annotation.getUuid());
        // Returns null rather than an empty summary when the annotation has no state changes.
        if (states == null || states.isEmpty()) return null;
        Map<String, String> lastByAuthor = new LinkedHashMap<>();
        for (AnnotationStateChange change : states) {
            // Removing first moves a returning author to the end of the insertion order, so
            // authors are ordered by their latest change.
            lastByAuthor.remove(change.getAuthor());
            lastByAuthor.put(change.getAuthor(), change.getState());
        }
        Map<String, List<String>> names = new LinkedHashMap<>();
        // Groups authors by their last state: A accepted, B rejected, then A rejected gives
        // {rejected: [B, A]}.
        for (Map.Entry<String, String> entry : lastByAuthor.entrySet()) {
            List<String> authors = names.get(entry.getValue());
            if (authors == null) {
                authors = new ArrayList<>();
                names.put(entry.getValue(), authors);
            }
            authors.add(entry.getKey());
        }
        return new AnnotationReviewSummary(names);
    }

    @Override
    public void commitChanges() {
        synchronized (this) {
            // Only sets the modified flag, so the next saveIfModified writes the side file.
            modified = true;
        }
    }
}
