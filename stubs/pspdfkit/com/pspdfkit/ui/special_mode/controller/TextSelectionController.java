// Stand-in for the PDF SDK's TextSelectionController (the current text selection of the viewer).
package com.pspdfkit.ui.special_mode.controller;

import androidx.annotation.Nullable;

public interface TextSelectionController {
    @Nullable
    String getSelectedText();
}
