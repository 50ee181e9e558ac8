// Stand-in for the PDF SDK's AnnotationProvider: the per-document annotation store.
package com.pspdfkit.annotations;

import androidx.annotation.NonNull;

import java.util.EnumSet;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

public interface AnnotationProvider {

    /** The annotations of a page, bottom first (z order). */
    @NonNull
    List<Annotation> getAnnotations(int pageIndex);

    /** Emits the page's annotations once, on a background thread. */
    @NonNull
    Observable<List<Annotation>> getAnnotationsAsync(int pageIndex);

    @NonNull
    List<Annotation> getAllAnnotationsOfType(@NonNull EnumSet<AnnotationType> types);

    void addAnnotationToPage(@NonNull Annotation annotation);

    @NonNull
    Completable addAnnotationToPageAsync(@NonNull Annotation annotation);

    void removeAnnotationFromPage(@NonNull Annotation annotation);

    @NonNull
    Completable removeAnnotationFromPageAsync(@NonNull Annotation annotation);

    int getZIndex(@NonNull Annotation annotation);

    @NonNull
    Single<Integer> getZIndexAsync(@NonNull Annotation annotation);

    void moveAnnotation(@NonNull Annotation annotation, int zIndex);

    @NonNull
    Completable moveAnnotationAsync(@NonNull Annotation annotation, int zIndex);

    void addOnAnnotationUpdatedListener(@NonNull OnAnnotationUpdatedListener listener);

    void removeOnAnnotationUpdatedListener(@NonNull OnAnnotationUpdatedListener listener);

    interface OnAnnotationUpdatedListener {
        void onAnnotationCreated(@NonNull Annotation annotation);

        void onAnnotationUpdated(@NonNull Annotation annotation);

        void onAnnotationRemoved(@NonNull Annotation annotation);

        void onAnnotationZOrderChanged(int pageIndex, @NonNull List<Annotation> oldOrder, @NonNull List<Annotation> newOrder);
    }
}
