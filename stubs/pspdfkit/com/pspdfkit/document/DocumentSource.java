// Stand-in for the PDF SDK's DocumentSource: where a document is read from (a file Uri) and its password.
package com.pspdfkit.document;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DocumentSource {
    private final Uri fileUri;
    @Nullable private final String password;

    public DocumentSource(@NonNull Uri fileUri) {
        this(fileUri, null);
    }

    public DocumentSource(@NonNull Uri fileUri, @Nullable String password) {
        this.fileUri = fileUri;
        this.password = password;
    }

    @NonNull
    public Uri getFileUri() {
        return fileUri;
    }

    @Nullable
    public String getPassword() {
        return password;
    }
}
