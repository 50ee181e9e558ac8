package com.prirero.android.cardblock.elements;

import androidx.annotation.Nullable;

import java.util.Locale;

/** Shape of an element's image: "square", "circle" or "rounded" (rounded corners). */
public enum CardElementShape {
    SQUARE,
    CIRCLE,
    ROUNDED;

    /** Unknown or missing shapes are square. */
    public static CardElementShape fromString(@Nullable String value) {
        if (value != null) {
            for (CardElementShape shape : values()) {
                if (shape.name().equals(value.trim().toUpperCase(Locale.US))) {
                    return shape;
                }
            }
        }
        return SQUARE;
    }
}
