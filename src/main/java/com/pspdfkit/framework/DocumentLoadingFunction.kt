package com.pspdfkit.framework

import com.pspdfkit.document.PdfDocumentLoader
import io.reactivex.functions.Function

/**
 * Opens the documents of the given handle.
 */
internal class DocumentLoadingFunction internal constructor(private val fragment: RedactionProcessorFragment, private val sources: DocumentHandle) : Function<Boolean, Any> {

    /**
     * The Boolean input is ignored; requireContext throws if the fragment is not attached.
     */
    override fun apply(it: Boolean): Any {
        return PdfDocumentLoader.openDocumentsAsync(fragment.requireContext(), sources.documentSources)
    }
}
