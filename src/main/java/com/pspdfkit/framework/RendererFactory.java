/*
 * Creates the document, tile and flat renderers for a document handle, each a new instance; tile
 * and flat renderers receive true as their second argument.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

public class RendererFactory {
    @NonNull
    public DocumentRenderer createRenderer(@NonNull DocumentHandle documentHandle) {
        return new DefaultDocumentRenderer(documentHandle);
    }

    @NonNull
    public TileRenderer createTileRenderer(@NonNull DocumentHandle documentHandle) {
        return new TileRenderer(documentHandle, true);
    }

    @NonNull
    public FlatRenderer createFlatRenderer(@NonNull DocumentHandle documentHandle) {
        return new FlatRenderer(documentHandle, true);
    }
}
