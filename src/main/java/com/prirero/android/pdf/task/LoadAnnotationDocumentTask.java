package com.prirero.android.pdf.task;

import androidx.annotation.NonNull;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.navdoc.DocumentNavDoc;
import com.prirero.android.models.pdf.AnnotationsDocument;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the person's stored annotations of a document nav doc's PDF from the active event's device
 * database; a nav doc without any yet gets a new, empty AnnotationsDocument (saved only when
 * annotations are saved). The callback hears the result on the main thread.
 */
public class LoadAnnotationDocumentTask extends AsyncTask<DocumentNavDoc, Void, AnnotationsDocument> {

    public interface LoadAnnotationCallback {
        void onAnnotationLoaderError(Throwable throwable);

        void onAnnotationLoaderSuccess(AnnotationsDocument annotationsDocument);
    }

    private final LoadAnnotationCallback callback;

    public LoadAnnotationDocumentTask(@NonNull LoadAnnotationCallback callback) {
        this.callback = callback;
    }

    @Override
    protected AnnotationsDocument doInBackground(DocumentNavDoc... navDocs) throws Exception {
        DocumentNavDoc navDoc = navDocs.length == 0 ? null : navDocs[0];
        if (navDoc == null || navDoc.getId() == null) {
            throw new IOException("No document nav doc to load annotations of");
        }
        PrireRoDatabase database = annotationsDatabase();
        try {
            return database.get(AnnotationsDocument.class, AnnotationsDocument.idFor(navDoc.getId()));
        } catch (FileNotFoundException e) {
            return new AnnotationsDocument(navDoc.getId());
        }
    }

    @Override
    protected void onSuccess(AnnotationsDocument annotationsDocument) {
        callback.onAnnotationLoaderSuccess(annotationsDocument);
    }

    @Override
    protected void onError(Throwable throwable) {
        callback.onAnnotationLoaderError(throwable);
    }

    /** The active event's database on the device, where annotations are kept. */
    static PrireRoDatabase annotationsDatabase() throws IOException {
        PrireRoEvent event = PrireRoApplication.getInstance().getActiveEvent();
        PrireRoDatabase database = event == null ? null : event.getDeviceDatabase();
        if (database == null) {
            throw new IOException("No device database of the active event");
        }
        return database;
    }
}
