// Stand-in for the PDF SDK's TextSelectionManager listener types.
package com.pspdfkit.ui.special_mode.manager;

import androidx.annotation.NonNull;

import com.pspdfkit.ui.special_mode.controller.TextSelectionController;

public interface TextSelectionManager {

    interface OnTextSelectionModeChangeListener {
        void onEnterTextSelectionMode(@NonNull TextSelectionController controller);

        void onExitTextSelectionMode(@NonNull TextSelectionController controller);
    }

    void addOnTextSelectionModeChangeListener(@NonNull OnTextSelectionModeChangeListener listener);

    void removeOnTextSelectionModeChangeListener(@NonNull OnTextSelectionModeChangeListener listener);
}
