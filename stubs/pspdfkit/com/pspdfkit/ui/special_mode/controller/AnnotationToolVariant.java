// Stand-in for the PDF SDK's AnnotationToolVariant: a named flavour of a tool (e.g. the highlighter flavour of ink).
package com.pspdfkit.ui.special_mode.controller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AnnotationToolVariant {
    public enum Preset {
        DEFAULT,
        HIGHLIGHTER,
        PEN,
        MAGIC,
        ARROW,
        CLOUDY,
        DASHED
    }

    private static final AnnotationToolVariant DEFAULT = new AnnotationToolVariant(null);

    @Nullable private final String name;

    public AnnotationToolVariant(@Nullable String name) {
        this.name = name;
    }

    @NonNull
    public static AnnotationToolVariant defaultVariant() {
        return DEFAULT;
    }

    @NonNull
    public static AnnotationToolVariant fromPreset(@NonNull Preset preset) {
        return preset == Preset.DEFAULT ? DEFAULT : new AnnotationToolVariant("pspdf_" + preset.name().toLowerCase(java.util.Locale.ROOT));
    }

    /** The variant's name; null for the default variant. */
    @Nullable
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AnnotationToolVariant)) return false;
        String other = ((AnnotationToolVariant) o).name;
        return name == null ? other == null : name.equals(other);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public String toString() {
        return name == null ? "default" : name;
    }
}
