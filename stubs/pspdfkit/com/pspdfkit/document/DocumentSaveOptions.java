// Stand-in for the PDF SDK's DocumentSaveOptions.
package com.pspdfkit.document;

/**
 * Keeps only the SDK options' redaction flag.
 */
public class DocumentSaveOptions {
    private boolean applyRedactions;

    public DocumentSaveOptions(boolean applyRedactions) {
        this.applyRedactions = applyRedactions;
    }

    public boolean getApplyRedactions() {
        return applyRedactions;
    }

    public void setApplyRedactions(boolean applyRedactions) {
        this.applyRedactions = applyRedactions;
    }
}
