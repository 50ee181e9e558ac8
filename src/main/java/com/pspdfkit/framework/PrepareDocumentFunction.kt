/*
 * Runs the document preparer and then emits the same document; a preparation error reaches the
 * subscriber in place of the document.
 */
package com.pspdfkit.framework

import com.pspdfkit.document.PdfDocument

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

internal object PrepareDocumentFunction : Function<PdfDocument, SingleSource<PdfDocument>> {
    override fun apply(document: PdfDocument): SingleSource<PdfDocument> {
        return AppServices.documentPreparer().prepare(document).andThen(Single.just(document))
    }
}
