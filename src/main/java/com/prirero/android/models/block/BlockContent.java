/*
 * Holds the title shared by all block contents and compares contents by it alone; subclasses fold
 * their own fields into equals and hashCode on top of this.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.utils.Objects;

import java.io.Serializable;

/** Base of the contents of blocks: every block has a title ("title"). */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class BlockContent implements Serializable {

    private static final long serialVersionUID = 3829466640214371850L;

    private String titleText;

    public String getTitleText() {
        return titleText;
    }

    @JsonProperty("title")
    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An instanceof test lets any subclass pass this check, so only a subclass with its own
        // class check keeps different kinds apart.
        if (!(o instanceof BlockContent)) return false;
        return Objects.equal(titleText, ((BlockContent) o).titleText);
    }

    @Override
    public int hashCode() {
        // Hashes only the title, as equals compares only the title, with 0 standing in for a
        // missing one.
        return titleText == null ? 0 : titleText.hashCode();
    }
}
