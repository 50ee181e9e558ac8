// Stand-in for the PDF SDK's PdfDocumentLoader: opens a PDF file (pages from its own syntax, annotations from a side file).
package com.pspdfkit.document;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.pspdfkit.framework.DocumentHandle;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import io.reactivex.Single;

public final class PdfDocumentLoader {
    private PdfDocumentLoader() {
    }

    @NonNull
    public static PdfDocument openDocument(@NonNull Context context, @NonNull Uri uri) throws IOException {
        return openDocument(context, new DocumentSource(uri));
    }

    @NonNull
    public static PdfDocument openDocument(@NonNull Context context, @NonNull DocumentSource source) throws IOException {
        return DocumentHandle.open(Collections.singletonList(source));
    }

    @NonNull
    public static Single<PdfDocument> openDocumentAsync(@NonNull Context context, @NonNull Uri uri) {
        return Single.fromCallable(() -> openDocument(context, uri));
    }

    /** Opens the sources as one document (this stand-in reads the first source). */
    @NonNull
    public static Single<PdfDocument> openDocumentsAsync(@NonNull Context context, @NonNull List<DocumentSource> sources) {
        return Single.fromCallable(() -> (PdfDocument) DocumentHandle.open(sources));
    }
}
