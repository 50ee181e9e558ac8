package com.pspdfkit.framework;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import io.reactivex.Completable;

/** Pastes what was copied (an annotation) onto a page. */
public interface PasteManager {
    /** Whether there is something to paste. */
    boolean canPaste();

    /** Pastes onto the page, centred at the position in PDF points. */
    @NonNull
    Completable paste(int pageIndex, @NonNull PointF position);
}
