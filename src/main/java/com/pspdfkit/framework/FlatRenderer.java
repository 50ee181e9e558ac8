package com.pspdfkit.framework;

import androidx.annotation.NonNull;

/** Renders pages flattened (annotations burnt into the page image); with useCache, renders may be served from the page render cache. */
public class FlatRenderer implements DocumentRenderer {
    @NonNull private final DocumentHandle document;
    private final boolean useCache;

    public FlatRenderer(@NonNull DocumentHandle document, boolean useCache) {
        this.document = document;
        this.useCache = useCache;
    }

    @NonNull
    @Override
    public DocumentHandle getDocument() {
        return document;
    }

    public boolean isUseCache() {
        return useCache;
    }
}
