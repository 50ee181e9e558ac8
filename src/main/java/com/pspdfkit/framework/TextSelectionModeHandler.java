package com.pspdfkit.framework;

import androidx.annotation.Nullable;

import com.pspdfkit.ui.special_mode.controller.TextSelectionController;

/** The text selection mode of the viewer: the text selected. */
public class TextSelectionModeHandler implements TextSelectionController {
    @Nullable private String selectedText;

    public void setSelectedText(@Nullable String selectedText) {
        this.selectedText = selectedText;
    }

    @Nullable
    @Override
    public String getSelectedText() {
        return selectedText;
    }
}
