/*
 * Takes a Boolean result. When it is true and the processor fragment still has a PdfUi, the
 * document at the uri is added to that UI's document coordinator and made visible, together with
 * its source password. The fragment is removed in every case.
 */
package com.pspdfkit.framework

import android.net.Uri
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.ui.DocumentDescriptor
import io.reactivex.functions.Consumer

/**
 * RxJava Consumer that shows the document at the given uri in the PdfUi, if there is one.
 */
internal class DocumentLoadConsumer<T>(processorFragment: RedactionProcessorFragment, uri: Uri, document: PdfDocument) : Consumer<T> {

    private val processorFragment: RedactionProcessorFragment = processorFragment
    private val uri: Uri = uri
    private val document: PdfDocument = document

    override fun accept(t: T) {
        // Any value that is not a Boolean fails this cast with a ClassCastException.
        val hasPdfUi = t as Boolean
        val pdfUi = RedactionProcessorFragment.getPdfUi(processorFragment)

        if (hasPdfUi && pdfUi != null) {
            val password = document.documentSource.password
            val descriptor = DocumentDescriptor.fromUri(uri, password)
            pdfUi.documentCoordinator.addDocument(descriptor)
            pdfUi.documentCoordinator.setVisibleDocument(descriptor)
        }

        // This sits outside the if, so the fragment is removed even when nothing was shown.
        RedactionProcessorFragment.removeFragment(processorFragment)
    }

}
