package com.prirero.android.pdf.handler;

import android.net.Uri;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.models.navdoc.DocumentNavDoc;
import com.prirero.android.pdf.loading.LoadPdfFragment;
import com.prirero.android.pdf.showpdf.ShowPdfFragment;
import com.prirero.android.prirero.android.metadata.Constants;
import com.prirero.android.utils.PrireRoLog;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.PdfDocumentLoader;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Opens the PDF of a document nav doc: {@link #open} puts the loading screen (LoadPdfFragment)
 * over the current screen; when it has the file, {@link #onPdfLoaded} opens it as a PdfDocument
 * and shows it in the viewer screen (ShowPdfFragment) on top of the current screen (tag "pdf_fragment"), on the back
 * stack under the nav doc's id. One PDF opens at a time: opening another replaces the pending one.
 */
public class PdfHandler {

    private static final String TAG = "PdfHandler";

    private static PdfHandler instance;

    private WeakReference<FragmentActivity> activityReference = new WeakReference<>(null);
    private DocumentNavDoc navDocument;

    protected PdfHandler() {
    }

    public static synchronized PdfHandler getInstance() {
        if (instance == null) {
            instance = new PdfHandler();
        }
        return instance;
    }

    /** Main thread. Shows the loading screen of the nav doc's PDF in the activity. */
    public void open(@NonNull FragmentActivity activity, @NonNull DocumentNavDoc navDoc) {
        activityReference = new WeakReference<>(activity);
        navDocument = navDoc;
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.activity_container, LoadPdfFragment.newInstanceWithNavDoc(navDoc), Constants.Tag.LOAD_PDF)
                .commit();
    }

    /** The nav doc of the PDF opened last, null before the first. */
    @Nullable
    public DocumentNavDoc getNavDocument() {
        return navDocument;
    }

    /**
     * Main thread. Opens the file in the background, then shows it, unless the activity is gone
     * by then (the document is dropped, logged). A file that can't be opened is told in a toast.
     */
    public void onPdfLoaded(@NonNull final File pdfFile) {
        final DocumentNavDoc navDoc = navDocument;
        new AsyncTask<Void, Void, PdfDocument>() {
            @Override
            protected PdfDocument doInBackground(Void... voids) throws Exception {
                return PdfDocumentLoader.openDocument(PrireRoApplication.getInstance(), Uri.fromFile(pdfFile));
            }

            @Override
            protected void onSuccess(PdfDocument pdfDocument) {
                showDocument(pdfDocument, navDoc);
            }

            @Override
            protected void onError(Throwable throwable) {
                PrireRoLog.e(TAG, "Unable to open " + pdfFile, throwable);
                Toast.makeText(PrireRoApplication.getInstance(), throwable.getMessage(), Toast.LENGTH_LONG).show();
            }
        }.execute();
    }

    private void showDocument(PdfDocument pdfDocument, DocumentNavDoc navDoc) {
        FragmentActivity activity = activityReference.get();
        if (navDoc == null || activity == null || activity.isFinishing() || activity.getSupportFragmentManager().isStateSaved()) {
            PrireRoLog.w(TAG, "No screen to show the PDF of " + navDoc);
            return;
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        ShowPdfFragment viewer = ShowPdfFragment.newInstance(navDoc, pdfDocument);
        String name = navDoc.getId();
        fragmentManager.beginTransaction()
                .replace(R.id.activity_container, viewer, Constants.Tag.PDF_FRAGMENT)
                .addToBackStack(name)
                .commit();
    }
}
