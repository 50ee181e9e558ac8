/*
 * Content for a list block: an optional title image URI and right-button text, with value equality
 * that builds on the base content.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.utils.Objects;

import java.util.Arrays;

public class ListContent extends BlockContent {

	private static final long serialVersionUID = 545444096939083601L;

	public String getTitleImageUri() {
		return titleImageUri;
	}

	public String getRightButtonText() {
		return rightButtonText;
	}

	private String titleImageUri;

	private String rightButtonText;

	@JsonProperty("title_image_uri")
	public void setTitleImageUri(String titleImageUri) {
		this.titleImageUri = titleImageUri;
	}

	/**
	 * The JSON key is "right_button", but the value is kept as plain text.
	 */
	@JsonProperty("right_button")
	public void setRightButtonText(String rightButtonText) {
		this.rightButtonText = rightButtonText;
	}

	@Override
	public int hashCode() {
		// Including super.hashCode keeps the hash consistent with equals, which also calls
		// super.equals.
		return Arrays.hashCode(new Object[]{super.hashCode(), getTitleImageUri(), getRightButtonText()});
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		// The exact class check means a subclass instance never equals a ListContent, even when
		// every field matches.
		if (obj == null || ListContent.class != obj.getClass()) return false;
		if (!super.equals(obj)) return false;

		ListContent that = (ListContent) obj;

		return Objects.equal(getTitleImageUri(), that.getTitleImageUri()) &&
				Objects.equal(getRightButtonText(), that.getRightButtonText());
	}

}
