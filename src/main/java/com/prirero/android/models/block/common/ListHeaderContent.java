/*
 * Adds an optional subtitle, read from the "subtitle" key, to the base block content. Equality
 * needs the exact class, base equality and equal subtitles (two nulls count as equal), and the
 * hash is built from the base hash plus the subtitle.
 */
package com.prirero.android.models.block.common;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.block.BlockContent;
import com.prirero.android.utils.Objects;

import java.util.Arrays;

public class ListHeaderContent extends BlockContent {
    private static final long serialVersionUID = -6936443535893175633L;

    /**
     * Has no setter, so Jackson writes this field directly.
     */
    private @JsonProperty("subtitle") String subtitle;

    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ListHeaderContent.class != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) return false;
        ListHeaderContent that = (ListHeaderContent) o;
        return Objects.equal(subtitle, that.subtitle);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{super.hashCode(), subtitle});
    }
}
