/*
 * Content for a list row: subtitle text and a right-hand image URI, with value equality that
 * builds on the base content.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.utils.Objects;

import java.util.Arrays;

public class ListRowBlockContent extends BlockContent {

	private static final long serialVersionUID = -8042751380221070836L;

	private String subtitleText;

	public String getRightImageUri() {
		return rightImageUri;
	}

	public String getSubtitleText() {
		return subtitleText;
	}

	private String rightImageUri;

	/**
	 * Read from the JSON key "subtitle".
	 */
	@JsonProperty("subtitle")
	public void setSubtitleText(String subtitleText) {
		this.subtitleText = subtitleText;
	}

	@JsonProperty("right_image_uri")
	public void setRightImageUri(String rightImageUri) {
		this.rightImageUri = rightImageUri;
	}

	@Override
	public int hashCode() {
		// Including super.hashCode keeps the hash consistent with equals, which also calls
		// super.equals.
		return Arrays.hashCode(new Object[]{super.hashCode(), getSubtitleText(), getRightImageUri()});
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		// The exact class check means a subclass instance never equals a ListRowBlockContent, even
		// when every field matches.
		if (obj == null || ListRowBlockContent.class != obj.getClass()) return false;
		if (!super.equals(obj)) return false;

		ListRowBlockContent that = (ListRowBlockContent) obj;

		return Objects.equal(getSubtitleText(), that.getSubtitleText()) &&
				Objects.equal(getRightImageUri(), that.getRightImageUri());
	}

}
