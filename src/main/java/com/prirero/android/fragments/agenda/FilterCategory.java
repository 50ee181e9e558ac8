/*
 * Holds one filter category read from the filters source: the field sent with selected values, a
 * label, a mode string and options that each carry display colors and a selected flag. Both
 * classes are Serializable so the category list can travel through a Bundle or Intent extra, and
 * copy makes a deep copy whose selection can change without touching the source.
 */
package com.prirero.android.fragments.agenda;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FilterCategory implements Serializable {
    private static final long serialVersionUID = 5962064800859471066L;

    @JsonProperty("field")
    private String field;

    @JsonProperty("label")
    private String label;

    @JsonProperty("mode")
    private String mode;

    @JsonProperty("options")
    private List<FilterOption> options;

    /**
     * Deep copy: options are copied one by one, so selection changes on the copy leave this
     * category untouched. A null options list is copied as an empty one.
     */
    public FilterCategory copy() {
        FilterCategory category = new FilterCategory();
        category.mode = this.mode;
        category.field = this.field;
        category.label = this.label;

        List<FilterOption> copiedOptions = new ArrayList<>();
        if (this.options != null) {
            for (FilterOption option : this.options) {
                copiedOptions.add(option.copy());
            }
        }
        category.options = copiedOptions;

        return category;
    }

    public String getField() {
        return field;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Parsed on each call and case-insensitive: "TAGS" gives Tags, an unknown string gives
     * UNDEFINED, and a null mode gives null.
     */
    public FilterCategoryMode getMode() {
        return FilterCategoryMode.fromString(mode);
    }

    public List<FilterOption> getOptions() {
        return options;
    }

    public enum FilterCategoryMode {

        Tags("tags"), List("list"), UNDEFINED("");

        private final String mode;

        FilterCategoryMode(String mode) {
            this.mode = mode;
        }

        public String getMode() {
            return mode;
        }

        /**
         * An empty string matches UNDEFINED itself, since its mode text is empty.
         */
        public static FilterCategoryMode fromString(String type) {
            if (type == null) {
                return null;
            }

            for (FilterCategoryMode term : FilterCategoryMode.values()) {
                if (term.getMode().equalsIgnoreCase(type)) {
                    return term;
                }
            }

            return UNDEFINED;
        }
    }

    public static class FilterOption implements Serializable {
        private static final long serialVersionUID = 9155107207237185633L;

        @JsonProperty("label")
        private String label;

        @JsonProperty("value")
        private String value;

        @JsonProperty("background_color")
        private String backgroundColor;

        @JsonProperty("font_color")
        private String fontColor;

        /**
         * Starts unselected; changed through setSelected and carried over by copy.
         */
        private boolean selected         = false;

        /**
         * Copies every field, so the new option's selection is independent; the strings are
         * shared, which is harmless as strings are immutable.
         */
        public FilterOption copy() {
            FilterOption option = new FilterOption();

            option.label = this.label;
            option.value = this.value;
            option.backgroundColor = this.backgroundColor;
            option.fontColor = this.fontColor;
            option.selected = this.selected;

            return option;
        }

        public String getBackgroundColor() {
            return backgroundColor;
        }

        public String getFontColor() {
            return fontColor;
        }

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
