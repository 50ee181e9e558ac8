package com.prirero.android.cardblock.elements.text;

import androidx.annotation.Nullable;

import java.util.Locale;

/** Font style of a card element's text: "normal", "bold", "italic" or "bold_italic". */
public enum TextElementStyleType {
    NORMAL,
    BOLD,
    ITALIC,
    BOLD_ITALIC;

    /** Case and "-"/" " separators are ignored; unknown or missing styles are NORMAL. */
    public static TextElementStyleType fromString(@Nullable String value) {
        if (value != null) {
            final String normalized = value.trim().toUpperCase(Locale.US).replace('-', '_').replace(' ', '_');
            for (TextElementStyleType type : values()) {
                if (type.name().equals(normalized)) {
                    return type;
                }
            }
        }
        return NORMAL;
    }
}
