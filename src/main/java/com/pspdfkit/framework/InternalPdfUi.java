package com.pspdfkit.framework;

import androidx.annotation.NonNull;

/** What the framework reaches of a viewer UI (PdfActivity, PdfUiFragment): its documents. */
public interface InternalPdfUi {
    @NonNull
    DocumentCoordinator getDocumentCoordinator();
}
