/*
 * Pairs a page render request for a document being edited with the editor renderer that should
 * draw it.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;

/** A request to render a page of a document being edited, through the editor's renderer. */
public final class DocumentEditorRenderRequest extends PageRenderOptions {
    /**
     * The renderer for this request's page.
     */
    @NonNull public final DocumentEditorPageRenderer documentEditor;

    public DocumentEditorRenderRequest(@NonNull DocumentHandle document, @NonNull DocumentEditorPageRenderer documentEditor,
                                       int pageIndex, int priority, @ColorInt int paperColor, @Nullable Bitmap targetBitmap,
                                       int bitmapWidth, int bitmapHeight) {
        // Both flags are fixed to false and both lists to empty, so only the page, priority, paper
        // colour and bitmap settings vary.
        super(document, pageIndex, priority, paperColor, false, false, targetBitmap, bitmapWidth, bitmapHeight,
                Collections.emptyList(), Collections.emptyList());
        this.documentEditor = documentEditor;
    }
}
