/*
 * Content for an image block: the image URI and its accessibility description, read from JSON,
 * with value equality that builds on the base content.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.utils.Objects;

import java.util.Arrays;

public class ImageContent extends BlockContent {

	private static final long serialVersionUID = -1175121611405567401L;

	private String imageUri;

	public String getContentDescription() {
		return contentDescription;
	}

	public String getImageUri() {
		return imageUri;
	}

	private String contentDescription;

	@JsonProperty("image_uri")
	public void setImageUri(String imageUri) {
		this.imageUri = imageUri;
	}

	@JsonProperty("content_description")
	public void setContentDescription(String contentDescription) {
		this.contentDescription = contentDescription;
	}

	@Override
	public int hashCode() {
		// Including super.hashCode keeps the hash consistent with equals, which also calls
		// super.equals.
		return Arrays.hashCode(new Object[]{super.hashCode(), getImageUri(), getContentDescription()});
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		// The exact class check means a subclass instance never equals an ImageContent, even when
		// every field matches.
		if (obj == null || ImageContent.class != obj.getClass()) return false;
		if (!super.equals(obj)) return false;

		ImageContent that = (ImageContent) obj;

		return Objects.equal(getImageUri(), that.getImageUri()) &&
				Objects.equal(getContentDescription(), that.getContentDescription());
	}

}
