package com.pspdfkit.framework;

import android.content.ClipboardManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;

/**
 * An item of the annotation clipboard: the annotation that was copied, which can be pasted again
 * and, for kinds that support it, put on the system clipboard.
 */
public abstract class ShareableItem {

    @Nullable private Annotation annotation;

    protected ShareableItem() {
    }

    protected void setAnnotation(@Nullable Annotation annotation) {
        this.annotation = annotation;
    }

    /** The copied annotation to paste, null when there is none. */
    @Nullable
    public Annotation createAnnotation() {
        return annotation;
    }

    /** Puts the item on the system clipboard; true when it did (or started to). */
    public abstract boolean copyAnnotation(@NonNull ClipboardManager clipboardManager);

    public boolean hasContent() {
        return annotation != null;
    }

    /** Drops the copied annotation. */
    public void release() {
        annotation = null;
    }
}
