package com.prirero.android.cardblock.elements;

import androidx.annotation.Nullable;

import java.util.Locale;

/** Where a part of an element sits: "left", "right" or "center"; anything else is UNKNOWN. */
public enum CardElementPosition {
    LEFT,
    RIGHT,
    CENTER,
    UNKNOWN;

    public static CardElementPosition fromString(@Nullable String value) {
        if (value != null) {
            for (CardElementPosition position : values()) {
                if (position != UNKNOWN && position.name().equals(value.trim().toUpperCase(Locale.US))) {
                    return position;
                }
            }
        }
        return UNKNOWN;
    }
}
