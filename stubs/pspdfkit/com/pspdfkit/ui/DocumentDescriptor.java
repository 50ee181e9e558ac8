// Stand-in for the PDF SDK's DocumentDescriptor: one document (its sources) shown by a viewer.
package com.pspdfkit.ui;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.DocumentSource;

public class DocumentDescriptor {
    private final DocumentSource documentSource;

    private DocumentDescriptor(@NonNull DocumentSource documentSource) {
        this.documentSource = documentSource;
    }

    @NonNull
    public static DocumentDescriptor fromUri(@NonNull Uri uri, @Nullable String password) {
        return new DocumentDescriptor(new DocumentSource(uri, password));
    }

    @NonNull
    public DocumentSource getDocumentSource() {
        return documentSource;
    }
}
