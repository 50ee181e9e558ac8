// Stand-in for the PDF SDK's PdfTextSelectionPopupToolbar: the popup toolbar over selected text.
package com.pspdfkit.ui.toolbar.popup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.PopupToolbar;
import com.pspdfkit.ui.special_mode.controller.TextSelectionController;

public class PdfTextSelectionPopupToolbar extends PopupToolbar {
    @Nullable private TextSelectionController controller;

    public PdfTextSelectionPopupToolbar(@NonNull PdfFragment fragment) {
        super(fragment);
    }

    public void bindController(@NonNull TextSelectionController controller) {
        this.controller = controller;
    }

    public void unbindController() {
        controller = null;
        dismiss();
    }

    /** Shows the toolbar when a controller with selected text is bound. */
    public void showForSelectedText() {
        if (controller != null && controller.getSelectedText() != null) showAgain();
    }
}
