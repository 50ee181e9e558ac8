// Stand-in for the PDF SDK's EmbeddedFile (a file attached to a document).
package com.pspdfkit.document.files;

import androidx.annotation.NonNull;

public class EmbeddedFile {
    private final String fileName;

    public EmbeddedFile(@NonNull String fileName) {
        this.fileName = fileName;
    }

    @NonNull
    public String getFileName() {
        return fileName;
    }
}
