/*
 * Ignores its Boolean input and asynchronously opens all of the handle's document sources with the
 * fragment's context, so it can follow a Boolean step in flatMap.
 */
package com.pspdfkit.framework

import com.pspdfkit.document.PdfDocument
import com.pspdfkit.document.PdfDocumentLoader
import io.reactivex.SingleSource
import io.reactivex.functions.Function

/**
 * Opens the documents of the given handle.
 */
internal class DocumentLoadingFunction internal constructor(private val fragment: RedactionProcessorFragment, private val document: DocumentHandle) : Function<Boolean, SingleSource<PdfDocument>> {

    /**
     * requireContext() throws if the fragment is not attached when this runs.
     */
    override fun apply(it: Boolean): SingleSource<PdfDocument> {
        return PdfDocumentLoader.openDocumentsAsync(fragment.requireContext(), document.documentSources)
    }
}
