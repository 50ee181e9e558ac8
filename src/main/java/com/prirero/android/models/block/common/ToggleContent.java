/*
 * Describes a toggle block: its subtitle, a type string, and whether it is selected and enabled,
 * each written by Jackson straight into its field from the matching key. The class has only
 * getters, so after deserialization its state is not changed through this class. Equality requires
 * the exact class and base equality, then compares all four values; the hash covers the same
 * values plus the base hash.
 */
package com.prirero.android.models.block.common;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.block.BlockContent;
import com.prirero.android.utils.Objects;

import java.util.Arrays;

public class ToggleContent extends BlockContent {
    private static final long serialVersionUID = -5885648072901819039L;
    @JsonProperty("subtitle")
    private String subtitle;
    @JsonProperty("selected")
    private boolean isSelected;
    @JsonProperty("enabled")
    private boolean isEnabled;
    @JsonProperty("type")
    private String type;

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getType() {
        return type;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ToggleContent.class != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) return false;

        ToggleContent that = (ToggleContent) o;

        // The two booleans are autoboxed to compare them through the same null-tolerant helper as
        // the strings.
        return Objects.equal(type, that.getType())
                && Objects.equal(subtitle, that.getSubtitle())
                && Objects.equal(isSelected, that.isSelected())
                && Objects.equal(isEnabled, that.isEnabled());

    }

    @Override
    public int hashCode() {
        // The boolean fields are boxed into the array, so true and false add different amounts to
        // the hash.
        return Arrays.hashCode(new Object[]{
                super.hashCode(),
                type, subtitle,
                isSelected, isEnabled
        });
    }
}
