/*
 * Mutable model of the note editor's style box: the chosen icon, the chosen colour and the open
 * state can change, while the offered choices are fixed when the item is built.
 */
package com.pspdfkit.framework;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The style box of the note editor: the note's colour and icon, the choices, open or closed. */
public class StyleBoxItem {
    @Nullable private String iconName;
    @Nullable @ColorInt private Integer color;
    @NonNull private final List<Integer> availableColors;
    @NonNull private final List<String> availableIcons;
    /**
     * Starts false, so the box is closed until setExpanded(true) is called.
     */
    private boolean expanded;

    public StyleBoxItem(@Nullable String iconName, @Nullable Integer color, @NonNull List<Integer> availableColors,
                        @NonNull List<String> availableIcons) {
        this.iconName = iconName;
        this.color = color;
        // The choice lists are copied and wrapped read-only, so later changes to the caller's
        // lists do not show here, and the getters cannot be used to alter them.
        this.availableColors = Collections.unmodifiableList(new ArrayList<>(availableColors));
        this.availableIcons = Collections.unmodifiableList(new ArrayList<>(availableIcons));
    }

    @Nullable
    public String getIconName() {
        return iconName;
    }

    public void setIconName(@Nullable String iconName) {
        this.iconName = iconName;
    }

    @Nullable
    public Integer getColor() {
        return color;
    }

    public void setColor(@Nullable Integer color) {
        this.color = color;
    }

    /** The name shown for the current style: the icon's name. */
    @NonNull
    public String getCurrentStyleName() {
        // Gives an empty string rather than null when no icon is set.
        return iconName == null ? "" : iconName;
    }

    @NonNull
    public List<Integer> getAvailableColors() {
        return availableColors;
    }

    @NonNull
    public List<String> getAvailableIcons() {
        return availableIcons;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
