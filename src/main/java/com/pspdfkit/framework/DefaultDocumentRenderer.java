/*
 * Holds the DocumentHandle it was built with and returns it from getDocument; this class draws
 * nothing itself.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

/** Renders whole pages of a document. */
public class DefaultDocumentRenderer implements DocumentRenderer {
    @NonNull private final DocumentHandle document;

    public DefaultDocumentRenderer(@NonNull DocumentHandle document) {
        this.document = document;
    }

    @NonNull
    @Override
    public DocumentHandle getDocument() {
        return document;
    }
}
