package com.pspdfkit.framework;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

/** Hears the choices made in the note editor's style box. */
public interface StyleBoxListener {
    void onStyleBoxColorSelected(@ColorInt int color);

    void onStyleBoxIconSelected(@NonNull String iconName);
}
