package com.prirero.android.pdf.task;

import androidx.annotation.NonNull;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.navdoc.DocumentNavDoc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the PDF of a document nav doc (the attachment "attachment" of the event document
 * "doc_id" in the active event's database) to a file in the app's cache, off the main thread, and
 * reports to its callback on the main thread: loading when started, then loaded (the file), an
 * error, or canceled when {@link #cancel(boolean)} came first.
 */
public class LoadPdfDocumentTask {

    static final String PDF_DIRECTORY = "pdf";

    public interface LoadPdfCallback {
        void onPdfLoaded(File pdfFile);

        void onPdfLoading();

        void onPdfLoadingCanceled();

        void onPdfLoadingError(Throwable throwable);
    }

    private final LoadPdfCallback callback;
    private volatile boolean canceled;

    public LoadPdfDocumentTask(@NonNull LoadPdfCallback callback) {
        this.callback = callback;
    }

    /** Main thread. Loads the first document given. */
    public void execute(final DocumentNavDoc... navDocs) {
        canceled = false;
        callback.onPdfLoading();
        new AsyncTask<DocumentNavDoc, Void, File>() {
            @Override
            protected File doInBackground(DocumentNavDoc... params) throws Exception {
                return copyPdf(params.length == 0 ? null : params[0]);
            }

            @Override
            protected void onSuccess(File file) {
                if (canceled) {
                    callback.onPdfLoadingCanceled();
                } else {
                    callback.onPdfLoaded(file);
                }
            }

            @Override
            protected void onError(Throwable throwable) {
                if (canceled) {
                    callback.onPdfLoadingCanceled();
                } else {
                    callback.onPdfLoadingError(throwable);
                }
            }
        }.execute(navDocs);
    }

    /**
     * The result is dropped: the callback hears onPdfLoadingCanceled instead. The copy itself runs
     * to its end. Returns false when already canceled.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        if (canceled) {
            return false;
        }
        canceled = true;
        return true;
    }

    private static File copyPdf(DocumentNavDoc navDoc) throws IOException {
        if (navDoc == null || navDoc.getDocId() == null || navDoc.getAttachment() == null) {
            throw new IOException("No PDF named in " + navDoc);
        }
        PrireRoEvent event = PrireRoApplication.getInstance().getActiveEvent();
        PrireRoDatabase database = event == null ? null : event.getEventDatabase();
        if (database == null) {
            throw new IOException("No event database to read " + navDoc.getDocId() + " from");
        }
        File directory = new File(new File(PrireRoApplication.getInstance().getCacheDir(), PDF_DIRECTORY),
                new File(navDoc.getDocId()).getName());
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Unable to create " + directory);
        }
        File file = new File(directory, new File(navDoc.getAttachment()).getName());
        File partial = new File(directory, file.getName() + ".part");
        try (InputStream in = database.getAttachment(navDoc.getDocId(), navDoc.getAttachment());
             OutputStream out = new FileOutputStream(partial)) {
            byte[] buffer = new byte[16 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            partial.delete();
            throw e;
        }
        if (!partial.renameTo(file)) {
            file.delete();
            if (!partial.renameTo(file)) {
                throw new IOException("Unable to write " + file);
            }
        }
        return file;
    }
}
