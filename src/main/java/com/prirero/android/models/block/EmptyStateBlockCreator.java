/*
 * Fills an empty-state block view from EmptyStateContent with an optional image and title, and
 * hides the image if it fails to load. Theming is skipped entirely.
 */
package com.prirero.android.models.block;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.prirero.android.R;
import com.prirero.android.utils.image.ImageLoader;

public class EmptyStateBlockCreator extends NewBlockCreator<EmptyStateContent, EmptyStateBlockCreator.EmptyStateBlockViewHolder> {

	@Override
	public EmptyStateBlockCreator setupBlockView() {
		super.setupBlockView();

		// With an empty URL no load is started, and the image view keeps whatever its layout gives
		// it.
		if (!TextUtils.isEmpty(getBlockContent().getImageUrl())) {
			ImageLoader.displayImage(getBlockContent().getImageUrl(), viewHolder.emptyStateImage, new ImageLoader.ImageLoadingListener() {
				@Override
				public void onLoadingFailed(@Nullable Exception error) {
					// GONE takes the image out of the layout, so a failed load leaves no empty
					// gap.
					viewHolder.emptyStateImage.setVisibility(View.GONE);
				}
			});
		}

		// An empty title leaves the view's existing text as it is.
		if (!TextUtils.isEmpty(getBlockContent().getTitleText())) {
			viewHolder.titleView.setText(getBlockContent().getTitleText());
		}


		return this;
	}

	@Override
	public BlockCreator themeBlockView() {
		// This returns without calling super, so no theme directives are applied to this block.
		return this;
	}

	public static class EmptyStateBlockViewHolder extends BlockCreator.BlockViewHolder {

		private final ImageView emptyStateImage;

		public EmptyStateBlockViewHolder(ViewGroup root) {
			super(root);

			this.emptyStateImage = root.findViewById(R.id.emptyStateImage);
		}

		@Override
		protected int getBlockTitleId() {
			// Points the base holder's title lookup at the empty-state text view.
			return R.id.emptyStateText;
		}
	}
}
