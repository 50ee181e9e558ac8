// Stand-in for the PDF SDK's PdfDocument: an opened document (pages, annotations, saving).
package com.pspdfkit.document;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.utils.Size;

import java.io.IOException;

import io.reactivex.Single;

public interface PdfDocument {

    @NonNull
    AnnotationProvider getAnnotationProvider();

    int getPageCount();

    /** The page size in PDF points. */
    @NonNull
    Size getPageSize(int pageIndex);

    /** The page's text; empty when the page has none (no text extraction in this stand-in). */
    @NonNull
    String getPageText(int pageIndex);

    @Nullable
    String getTitle();

    @NonNull
    DocumentSource getDocumentSource();

    /** True when annotations changed since opening or the last save. */
    boolean wasModified();

    /** Saves if modified; returns whether something was written. */
    boolean saveIfModified() throws IOException;

    boolean saveIfModified(@NonNull DocumentSaveOptions options) throws IOException;

    @NonNull
    Single<Boolean> saveIfModifiedAsync();
}
