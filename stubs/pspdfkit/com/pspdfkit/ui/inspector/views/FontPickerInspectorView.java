// Stand-in for the PDF SDK's FontPickerInspectorView (its listener type).
package com.pspdfkit.ui.inspector.views;

import androidx.annotation.NonNull;

import com.pspdfkit.ui.fonts.Font;

public final class FontPickerInspectorView {
    private FontPickerInspectorView() {
    }

    public interface FontPickerListener {
        boolean onFontSelected(@NonNull Font font);
    }
}
