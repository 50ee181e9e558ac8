/*
 * Shows an ImageContent in a rounded image view. Both the content description and the URL pass
 * through optionalRender, the load starts only for a non-empty URL, and the "image_view" theme
 * directives are applied after the base theming.
 */
package com.prirero.android.models.block;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.makeramen.roundedimageview.RoundedImageView;
import com.prirero.android.R;
import com.prirero.android.helpers.Themer;
import com.prirero.android.utils.image.ImageLoader;

public class ImageBlockCreator extends OldBlockCreator<ImageContent, ImageBlockCreator.ImageBlockViewHolder> {

	@Override
	public ImageBlockCreator setupBlockView() {
		super.setupBlockView();
		// The accessibility description is set even when it renders as empty.
		viewHolder.imageView.setContentDescription(optionalRender(getBlockContent().getContentDescription()));

		final String imageUrl = optionalRender(getBlockContent().getImageUri());
		// A null or empty URL skips the load, so the view keeps its previous drawable.
		if (!TextUtils.isEmpty(imageUrl)) {
			ImageLoader.displayImage(imageUrl, viewHolder.imageView);
		}

		return this;
	}

	@Override
	public ImageBlockCreator themeBlockView() {
		super.themeBlockView();

		JsonNode directives = getBlockDirectives();
		// Applied after super.themeBlockView, so image-specific directives come after the base
		// theming.
		Themer.themeImageView("image_view", viewHolder.imageView, directives);

		return this;
	}

	public static class ImageBlockViewHolder extends BlockCreator.BlockViewHolder {

		final RoundedImageView imageView;

		public ImageBlockViewHolder(ViewGroup root) {
			super(root);
			imageView = root.findViewById(R.id.block_image);
		}

	}

}
