// Stand-in for the PDF SDK's Font: a named font and its typeface.
package com.pspdfkit.ui.fonts;

import android.graphics.Typeface;

import androidx.annotation.NonNull;

public class Font {
    private final String name;
    private final Typeface defaultTypeface;

    public Font(@NonNull String name, @NonNull Typeface defaultTypeface) {
        this.name = name;
        this.defaultTypeface = defaultTypeface;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    public Typeface getDefaultTypeface() {
        return defaultTypeface;
    }

    /** Fonts are the same when their names are. */
    @Override
    public boolean equals(Object o) {
        return o instanceof Font && ((Font) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return "Font(" + name + ")";
    }
}
