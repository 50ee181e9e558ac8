package com.pspdfkit.framework

import com.pspdfkit.document.PdfDocument
import io.reactivex.Single
import io.reactivex.functions.Function

/**
 * Returns the AnnotationList Items for a page by its index in the document.
 */
internal class PageIndexToAnnotations(private val document: PdfDocument, private val presenter: AnnotationListPresenter) : Function<Int, Single<List<AnnotationChangeState>>> {
    /**
     * Delegates to the presenter so its current listed types and enabled state are used for each
     * page.
     */
    override fun apply(pageIndex: Int): Single<List<AnnotationChangeState>> {
        return presenter.fetchPageItems(document, pageIndex)
    }

}
