package com.pspdfkit.framework;

import androidx.annotation.NonNull;

/** Renders the pages of one document for a viewer. */
public interface DocumentRenderer {
    @NonNull
    DocumentHandle getDocument();
}
