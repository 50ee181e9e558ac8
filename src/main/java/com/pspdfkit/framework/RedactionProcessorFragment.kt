/*
 * Runs redaction of a document in a fragment with no view and shows a progress dialog while it
 * works. The companion adds the fragment with a document and an optional target URI. onCreate
 * starts background work that either writes a redacted copy to that URI or saves the document with
 * redactions applied and then reloads it. pdfUiAttached gates every UI callback: onStart emits
 * true and onStop emits false, so results wait until a PdfUi is attached again.
 */
package com.pspdfkit.framework

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.pspdfkit.R
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.ui.PdfActivity
import com.pspdfkit.ui.PdfUiFragment
import com.pspdfkit.ui.document.editor.DocumentEditorProgressDialog
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

internal class RedactionProcessorFragment : Fragment() {

    internal companion object {
        fun getPdfUi(fragment: RedactionProcessorFragment): InternalPdfUi? = fragment.pdfUi

        fun removeFragment(fragment: RedactionProcessorFragment) = fragment.dismissAndRemove()

        fun startRedactionWithDefaults(activity: AppCompatActivity, document: DocumentHandle) {
            addFragment(activity, document, null)
        }

        fun startRedaction(activity: AppCompatActivity, document: DocumentHandle, targetUri: Uri) {
            addFragment(activity, document, targetUri)
        }

        private fun addFragment(activity: AppCompatActivity, document: DocumentHandle, targetUri: Uri?) {
            // The fixed tag blocks a second concurrent redaction, so a repeated start returns
            // silently and the first job keeps running.
            if (activity.supportFragmentManager.findFragmentByTag("RedactionProcessorFragment") != null) return
            val fragment = RedactionProcessorFragment()
            // Fields are set directly, not through arguments, so a recreated instance has a null
            // document and onCreate or onStart removes it.
            fragment.document = document
            fragment.targetUri = targetUri
            activity.supportFragmentManager.beginTransaction().add(fragment, "RedactionProcessorFragment").commit()
        }
    }

    private var document: DocumentHandle? = null
    private var targetUri: Uri? = null

    /**
     * It has no initial value, so subscribers wait for the first onStart; after that, late
     * subscribers receive the latest state at once.
     */
    private val pdfUiAttached: BehaviorSubject<Boolean> = BehaviorSubject.create()

    private val progressDialog = DocumentEditorProgressDialog()
    private var pdfUi: InternalPdfUi? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retaining the instance keeps the fields and running subscriptions across configuration
        // changes.
        retainInstance = true

        val document = document
        if (document == null) {
            dismissAndRemove()
            return
        }

        // With a target URI, redactions are applied into that destination. Without one, the
        // document is saved in place with applyRedactions set, then reloaded and prepared by the
        // flatMap stages, all on the IO scheduler.
        targetUri?.let { targetUri ->
            Completable.defer(ApplyRedactionsCallable(this, targetUri, document))
                .subscribeOn(Schedulers.io())
                .subscribe(RedactionCompleteAction(this, document, targetUri), RedactionErrorConsumer(this))
        } ?: run {
            document.getDefaultDocumentSaveOptions(false)
                .apply {
                    this.applyRedactions = true
                }
                .let(document::saveAsync)
                .flatMap(DocumentLoadingFunction(this, document))
                .flatMap(PrepareDocumentFunction)
                .subscribeOn(Schedulers.io())
                .subscribe(ProcessingSuccessConsumer(this), ProcessingErrorConsumer(this))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The fragment is added without a container, so this hook is used to show the dialog
        // rather than to build a view.
        progressDialog.showIndeterminateProgressDialog(requireContext(), R.string.pspdf__redaction_redacting)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        val context = context as FragmentActivity
        // The PdfUi is either the hosting activity itself or a PdfUiFragment inside it.
        if (context is PdfActivity) {
            pdfUi = context
            pdfUiAttached.onNext(true)
        }
        if (pdfUi == null) {
            // first throws if the host has no PdfUiFragment.
            pdfUi = context.supportFragmentManager.fragments.first { it is PdfUiFragment } as InternalPdfUi
            pdfUiAttached.onNext(true)
        }
        if (document == null) {
            dismissAndRemove()
        }
    }

    override fun onStop() {
        super.onStop()
        // Emitting false makes pending filter waiters ignore this state until the next onStart
        // emits true.
        pdfUiAttached.onNext(false)
        pdfUi = null
    }

    // Runs on the main thread once a PdfUi is attached.
    internal fun onRedactionFailed() {
        // filter and firstElement take the first true value and then complete. For example, a
        // failure reported while the app is stopped is delivered on the main thread after the next
        // onStart.
        pdfUiAttached.filter { it }
            .firstElement()
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                RedactionFailedUiConsumer(this),
                RedactionFailedUiErrorConsumer(this),
                RedactionFailedUiCompleteAction(this)
            )
    }

    // Runs on the main thread once a PdfUi is attached.
    internal fun onRedactedDocumentReady(document: PdfDocument, uri: Uri) {
        pdfUiAttached.filter { it }
            .firstElement()
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                RedactedDocumentUiConsumer(this, uri, document),
                RedactedDocumentUiErrorConsumer(this),
                RedactedDocumentUiCompleteAction(this)
            )
    }

    // Runs on the main thread once a PdfUi is attached.
    internal fun onRedactedCopySaved(document: DocumentHandle) {
        pdfUiAttached.filter { it }
            .firstElement()
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                RedactedCopyUiConsumer(this, document),
                RedactedCopyUiErrorConsumer(this),
                RedactedCopyUiCompleteAction(this)
            )
    }

    /**
     * When the fragment is not attached, fragmentManager is null and no removal is committed, but
     * the fields are still cleared.
     */
    private fun dismissAndRemove(dismissDialog: Boolean = true) {
        document = null
        targetUri = null
        fragmentManager?.beginTransaction()?.remove(this)?.commit()
        if (dismissDialog) progressDialog.dismiss()
    }
}
