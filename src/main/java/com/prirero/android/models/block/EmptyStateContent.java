/*
 * Adds an image URL to the inherited title and makes both count in equality and hashing.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.utils.Objects;

import java.util.Arrays;

/** Content of an empty-state block: an image ("image_url") above the title text. */
public class EmptyStateContent extends BlockContent {

    private static final long serialVersionUID = -2460973036407741021L;

    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    @JsonProperty("image_url")
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class check rather than instanceof, so an EmptyStateContent never equals
        // another content kind, even one with the same title.
        if (o == null || EmptyStateContent.class != o.getClass()) return false;
        return super.equals(o) && Objects.equal(imageUrl, ((EmptyStateContent) o).imageUrl);
    }

    @Override
    public int hashCode() {
        // Combines the parent's title hash with the URL; a null URL is allowed.
        return Arrays.hashCode(new Object[]{super.hashCode(), imageUrl});
    }
}
