/*
 * Connects the loading view to a LoadPdfDocumentTask: loadPdf runs the task on the stored
 * document, and the task reports back through the LoadPdfCallback methods. On success the view is
 * dismissed first, and only then is the file handed to the shared PdfHandler. On error the message
 * is shown as a toast. Cancelling stops the task and dismisses the view with nothing else to do.
 * The test setters replace the task and handler and must be called before loadPdf.
 */
package com.prirero.android.pdf.loading;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.prirero.android.models.navdoc.DocumentNavDoc;
import com.prirero.android.pdf.handler.PdfHandler;
import com.prirero.android.pdf.task.LoadPdfDocumentTask;

import java.io.File;

public class LoadPdfPresenter implements LoadPdfContract.UserActionsListener, LoadPdfDocumentTask.LoadPdfCallback {

    private LoadPdfDocumentTask loadPdfDocumentTask;
    private LoadPdfContract.View loadingView;
    private DocumentNavDoc navDocument;
    private PdfHandler pdfHandler;

    public LoadPdfPresenter(@NonNull LoadPdfContract.View loadingView,
                            @NonNull DocumentNavDoc navDocument) {
        this.loadPdfDocumentTask = new LoadPdfDocumentTask(this);
        this.pdfHandler = PdfHandler.getInstance();

        if (navDocument == null) {
            throw new RuntimeException("navDocument is NULL!");
        }

        this.loadingView = loadingView;
        this.navDocument = navDocument;
    }

    @Override
    public void cancelPdfLoading() {
        // The view is dismissed whether or not the task was still running.
        loadPdfDocumentTask.cancel(true);
        loadingView.dismiss(new LoadPdfContract.ViewDismissedCallback() {
            @Override
            public void onDismissed() {
                //nothing to do after dismissal
            }
        });
    }

    @Override
    public void loadPdf() {
        loadPdfDocumentTask.execute(navDocument);
    }

    @Override
    public void onPdfLoaded(final File pdfFile) {

        loadingView.dismiss(new LoadPdfContract.ViewDismissedCallback() {
            @Override
            public void onDismissed() {
                // Runs only after the loading fragment has been removed, so the handler never sees
                // the loading screen still on top.
                pdfHandler.onPdfLoaded(pdfFile);
            }
        });

    }

    @Override
    public void onPdfLoading() {
        loadingView.showProgressBar();
    }

    @Override
    public void onPdfLoadingCanceled() {
    }

    @Override
    public void onPdfLoadingError(Throwable throwable) {
        loadingView.showToastMessage(throwable.getMessage());
    }

    @VisibleForTesting
    public void setLoadPdfDocumentTask(LoadPdfDocumentTask loadPdfDocumentTask) {
        this.loadPdfDocumentTask = loadPdfDocumentTask;
    }

    @VisibleForTesting
    public void setPdfHandler(PdfHandler pdfHandler) {
        this.pdfHandler = pdfHandler;
    }
}
