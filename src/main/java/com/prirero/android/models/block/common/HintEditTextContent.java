/*
 * Holds the text and the hint of a block with an editable text field; Jackson sets them from the
 * "text" and "hint" keys. Equality requires the exact same class and passing base equality, then
 * compares both strings with null-tolerant checks. The hash combines the base hash with the same
 * two strings, which keeps it consistent with equals.
 */
package com.prirero.android.models.block.common;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.block.BlockContent;
import com.prirero.android.utils.Objects;

import java.util.Arrays;

public class HintEditTextContent extends BlockContent {

    private static final long serialVersionUID = 2073500517187355723L;

    private String mText;
    private String mHint;

    @JsonProperty("hint")
    public void setHint(String hint) {
        this.mHint = hint;
    }

    public String getHint() {
        return mHint;
    }

    @JsonProperty("text")
    public void setText(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || HintEditTextContent.class != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) return false;

        HintEditTextContent that = (HintEditTextContent) o;

        return Objects.equal(mText, that.mText)
                && Objects.equal(mHint, that.mHint);

    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{super.hashCode(), mText, mHint});
    }

}
