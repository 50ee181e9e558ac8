package com.pspdfkit.framework

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.document.PdfDocument

import io.reactivex.Completable
import io.reactivex.functions.Function

/**
 * Moves an annotation of a [PdfDocument] to the given z-index plus a fixed offset.
 */
internal class AnnotationZIndexMapper
/**
 * Creates an AnnotationZIndexMapper that adds the given offset to every z-index it receives.
 */
(private val document: PdfDocument, private val annotation: Annotation, presenter: AnnotationListPresenter,
    previousState: AnnotationChangeState, newState: AnnotationChangeState, private val zOffset: Int) : Function<Int, Completable> {

    /**
     * Each received z-index is shifted by zOffset, so 3 with an offset of -1 moves the annotation
     * to index 2.
     */
    override fun apply(zIndex: Int): Completable =
        document.annotationProvider.moveAnnotationAsync(annotation, zIndex + zOffset)
}
