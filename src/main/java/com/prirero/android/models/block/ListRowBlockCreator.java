/*
 * Shows a list row with a title, an optional subtitle, a right-hand image and a coloured side tag.
 * setupBlockView writes the content, and themeBlockView then applies the directives and shows or
 * hides the subtitle depending on the text already set.
 */
package com.prirero.android.models.block;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.helpers.Themer;
import com.prirero.android.utils.image.ImageLoader;

public class ListRowBlockCreator extends OldBlockCreator<ListRowBlockContent, ListRowBlockCreator.ListRowBlockViewHolder> {

	@Override
	public ListRowBlockCreator setupBlockView() {
		super.setupBlockView();
		// Whatever optionalRender returns is set, including an empty string, and the subtitle's
		// visibility then depends on it.
		viewHolder.subtitleView.setText(optionalRender(getBlockContent().getSubtitleText()));

		// Unlike the image block, there is no emptiness check here, so the rendered URI goes
		// straight to ImageLoader.
		ImageLoader.displayImage(optionalRender(getBlockContent().getRightImageUri()), viewHolder.rightImageView);

		return this;
	}

	@Override
	public ListRowBlockCreator themeBlockView() {
		// Base theming runs first, then the directives specific to the subtitle, the right image
		// and the side tag.
		super.themeBlockView();

		JsonNode blockDirectives = getBlockDirectives();

		Themer.themeTextView("subtitle", viewHolder.subtitleView, blockDirectives);
		Themer.themeImageView("right_image_view", viewHolder.rightImageView, blockDirectives);
		// The side tag is themed only as a background; its content is never set.
		Themer.themeBackgroundView("side_tag_view", viewHolder.colouredSideTagView, blockDirectives);

		// Reads the text set in setupBlockView, so setupBlockView must run first. The subtitle is
		// hidden when empty and shown otherwise.
		if (TextUtils.isEmpty(viewHolder.subtitleView.getText().toString())) {
			viewHolder.subtitleView.setVisibility(View.GONE);
		} else {
			// Setting VISIBLE explicitly makes a subtitle that an earlier call hid appear again
			// once it has text.
			viewHolder.subtitleView.setVisibility(View.VISIBLE);
		}

		// Set after the Themer calls, so this is the last gravity applied to the title in this
		// method.
		viewHolder.titleView.setGravity(Gravity.CENTER_VERTICAL);

		return this;
	}

	public static class ListRowBlockViewHolder extends BlockCreator.BlockViewHolder {

		final TextView subtitleView;
		final ImageView rightImageView;
		final View colouredSideTagView;

		/**
		 * Each findViewById returns null if the inflated layout lacks that id.
		 */
		public ListRowBlockViewHolder(ViewGroup root) {
			super(root);
			subtitleView = root.findViewById(R.id.block_subtitle);
			rightImageView = root.findViewById(R.id.block_right_image);
			colouredSideTagView = root.findViewById(R.id.coloured_side_tag);
		}

	}

}
