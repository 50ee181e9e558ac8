/*
 * Holds a block's text fields as read from JSON, where the setters take the keys body, subtitle,
 * title_image_uri, left_image_uri and right_image_uri. Value equality and hashing cover these five
 * fields plus the base content.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

public class TextContent extends BlockContent {

	private static final long serialVersionUID = -7074093169539544539L;

	private String subtitleText;
	private String bodyText;
	private String titleImageUri;
	private String leftImageUri;
	private String rightImageUri;

	@Override
	public boolean equals(Object o) {

		if (this == o) {
		   return true;
		}

		// The exact class comparison means a subclass instance never equals a TextContent, which
		// keeps equals symmetric.
		if (o == null || TextContent.class != o.getClass()) {
			return false;
		}

		// The base-class fields are compared first, so two contents with the same texts but
		// different base data are not equal.
		if (!super.equals(o)) {
			return false;
		}

		TextContent that = (TextContent) o;

		if (!com.prirero.android.utils.Objects.equal(getBodyText(), that.getBodyText())) {
			return false;
		}

		if (!com.prirero.android.utils.Objects.equal(getSubtitleText(), that.getSubtitleText())) {
			return false;
		}

		if (!com.prirero.android.utils.Objects.equal(getTitleImageUri(), that.getTitleImageUri())) {
			return false;
		}

		if (!com.prirero.android.utils.Objects.equal(getLeftImageUri(), that.getLeftImageUri())) {
			return false;
		}

		if (!com.prirero.android.utils.Objects.equal(getRightImageUri(), that.getRightImageUri())) {
			return false;
		}

		return true;

	}

	@Override
	public int hashCode() {

		// Hashes the same five fields and the base hash that equals compares, so equal objects
		// hash equally.
		return Arrays.hashCode(new Object[] {
			super.hashCode(),
			getBodyText(),
			getSubtitleText(),
			getTitleImageUri(),
			getLeftImageUri(),
			getRightImageUri(),
		});

	}

	public String getBodyText() {
		return bodyText;
	}

	public String getLeftImageUri() {
		return leftImageUri;
	}

	public String getRightImageUri() {
		return rightImageUri;
	}

	public String getSubtitleText() {
		return subtitleText;
	}

	public String getTitleImageUri() {
		return titleImageUri;
	}

	@JsonProperty("body")
	public void setBodyText(String bodyText) {
		this.bodyText = bodyText;
	}

	@JsonProperty("left_image_uri")
	public void setLeftImageUri(String leftImageUri) {
		this.leftImageUri = leftImageUri;
	}

	@JsonProperty("right_image_uri")
	public void setRightImageUri(String rightImageUri) {
		this.rightImageUri = rightImageUri;
	}

	@JsonProperty("subtitle")
	public void setSubtitleText(String subtitleText) {
		this.subtitleText = subtitleText;
	}

	@JsonProperty("title_image_uri")
	public void setTitleImageUri(String titleImageUri) {
		this.titleImageUri = titleImageUri;
	}

}
