// Stand-in for the PDF SDK's OnPreparePopupToolbarListener.
package com.pspdfkit.listeners;

import androidx.annotation.NonNull;

import com.pspdfkit.ui.toolbar.popup.PdfTextSelectionPopupToolbar;

public interface OnPreparePopupToolbarListener {
    void onPrepareTextSelectionPopupToolbar(@NonNull PdfTextSelectionPopupToolbar toolbar);
}
