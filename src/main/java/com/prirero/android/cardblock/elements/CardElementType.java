/*
 * Maps an element's "type" string to a kind, ignoring case and surrounding spaces.
 */
package com.prirero.android.cardblock.elements;

import androidx.annotation.Nullable;

import java.util.Locale;

/** The kinds of card elements, by their "type" names ("divider", "image", ...). */
public enum CardElementType {
    DIVIDER,
    IMAGE,
    MEDIATEXT,
    CAROUSEL,
    UNKNOWN;

    public static CardElementType fromString(@Nullable String typeName) {
        if (typeName != null) {
            for (CardElementType type : values()) {
                // For example, " Image " is trimmed and upper-cased to "IMAGE" and gives IMAGE;
                // null or an unmatched name falls through to UNKNOWN.
                if (type != UNKNOWN && type.name().equals(typeName.trim().toUpperCase(Locale.US))) {
                    return type;
                }
            }
        }
        return UNKNOWN;
    }
}
