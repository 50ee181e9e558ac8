package com.pspdfkit.framework

import android.net.Uri
import android.widget.Toast
import com.pspdfkit.R
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.utils.PdfLog
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.io.IOException
import java.util.concurrent.Callable

// The steps and UI callbacks of RedactionProcessorFragment: each one tells the fragment or the
// PdfUi what came of the redaction, and every UI callback ends by removing the fragment.

private const val TAG = "PSPDFKit.Redaction"

/** Writes a copy of the document with its redactions applied to the target Uri. */
internal class ApplyRedactionsCallable(
    private val fragment: RedactionProcessorFragment,
    private val targetUri: Uri,
    private val document: DocumentHandle
) : Callable<CompletableSource> {
    override fun call(): CompletableSource = Completable.fromAction {
        val options = document.getDefaultDocumentSaveOptions(false).apply { applyRedactions = true }
        val output = fragment.requireContext().contentResolver.openOutputStream(targetUri)
            ?: throw IOException("Cannot write to $targetUri")
        output.use { document.save(it, options) }
    }
}

internal class RedactionCompleteAction(
    private val fragment: RedactionProcessorFragment,
    private val document: DocumentHandle,
    private val targetUri: Uri
) : Action {
    override fun run() {
        PdfLog.d(TAG, "Redacted copy written to $targetUri")
        fragment.onRedactedCopySaved(document)
    }
}

internal class RedactionErrorConsumer(private val fragment: RedactionProcessorFragment) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        PdfLog.e(TAG, t, "Writing the redacted copy failed")
        fragment.onRedactionFailed()
    }
}

/** The document saved with its redactions and opened again: shown in place of the old one. */
internal class ProcessingSuccessConsumer(private val fragment: RedactionProcessorFragment) : Consumer<PdfDocument> {
    override fun accept(document: PdfDocument) {
        fragment.onRedactedDocumentReady(document, document.documentSource.fileUri)
    }
}

internal class ProcessingErrorConsumer(private val fragment: RedactionProcessorFragment) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        PdfLog.e(TAG, t, "Applying the redactions failed")
        fragment.onRedactionFailed()
    }
}

/** Tells the user that the redactions could not be applied. */
internal class RedactionFailedUiConsumer(private val fragment: RedactionProcessorFragment) : Consumer<Boolean> {
    override fun accept(attached: Boolean) {
        fragment.context?.let { Toast.makeText(it, R.string.pspdf__redaction_failed, Toast.LENGTH_LONG).show() }
        RedactionProcessorFragment.removeFragment(fragment)
    }
}

internal class RedactionFailedUiErrorConsumer(private val fragment: RedactionProcessorFragment) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        PdfLog.e(TAG, t, "Could not report the failed redaction")
        RedactionProcessorFragment.removeFragment(fragment)
    }
}

internal class RedactionFailedUiCompleteAction(private val fragment: RedactionProcessorFragment) : Action {
    override fun run() {
        RedactionProcessorFragment.removeFragment(fragment)
    }
}

/** Shows the redacted document in the PdfUi: DocumentLoadConsumer's job. */
internal class RedactedDocumentUiConsumer(fragment: RedactionProcessorFragment, uri: Uri, document: PdfDocument) :
    Consumer<Boolean> by DocumentLoadConsumer<Boolean>(fragment, uri, document)

internal class RedactedDocumentUiErrorConsumer(private val fragment: RedactionProcessorFragment) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        PdfLog.e(TAG, t, "Could not show the redacted document")
        RedactionProcessorFragment.removeFragment(fragment)
    }
}

internal class RedactedDocumentUiCompleteAction(private val fragment: RedactionProcessorFragment) : Action {
    override fun run() {
        RedactionProcessorFragment.removeFragment(fragment)
    }
}

/** Tells the user that the redacted copy was saved; the open document stays as it is. */
internal class RedactedCopyUiConsumer(
    private val fragment: RedactionProcessorFragment,
    private val document: DocumentHandle
) : Consumer<Boolean> {
    override fun accept(attached: Boolean) {
        fragment.context?.let { Toast.makeText(it, R.string.pspdf__redaction_copy_saved, Toast.LENGTH_LONG).show() }
        RedactionProcessorFragment.removeFragment(fragment)
    }
}

internal class RedactedCopyUiErrorConsumer(private val fragment: RedactionProcessorFragment) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        PdfLog.e(TAG, t, "Could not report the redacted copy")
        RedactionProcessorFragment.removeFragment(fragment)
    }
}

internal class RedactedCopyUiCompleteAction(private val fragment: RedactionProcessorFragment) : Action {
    override fun run() {
        RedactionProcessorFragment.removeFragment(fragment)
    }
}
