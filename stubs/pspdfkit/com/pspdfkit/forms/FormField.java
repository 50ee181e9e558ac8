// Stand-in for the PDF SDK's FormField: a named field with a value and a default value.
package com.pspdfkit.forms;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FormField {
    private final String name;
    @Nullable private final String defaultValue;
    @Nullable private String value;

    public FormField(@NonNull String name, @Nullable String defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @Nullable
    public String getValue() {
        return value;
    }

    public void setValue(@Nullable String value) {
        this.value = value;
    }

    /** Puts the default value back; returns whether the value changed. */
    public boolean reset() {
        boolean changed = value == null ? defaultValue != null : !value.equals(defaultValue);
        value = defaultValue;
        return changed;
    }
}
