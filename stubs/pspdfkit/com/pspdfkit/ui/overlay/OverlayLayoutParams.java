// Stand-in for the PDF SDK's OverlayLayoutParams: layout params of a view placed over a page rect.
package com.pspdfkit.ui.overlay;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.pspdfkit.utils.PageRect;

public class OverlayLayoutParams extends ViewGroup.LayoutParams {
    @NonNull public PageRect pageRect;

    public OverlayLayoutParams(@NonNull PageRect pageRect) {
        super(WRAP_CONTENT, WRAP_CONTENT);
        this.pageRect = pageRect;
    }
}
