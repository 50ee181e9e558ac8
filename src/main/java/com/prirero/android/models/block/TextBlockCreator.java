/*
 * Renders a text-style block: it fills the subtitle, body and three optional images from
 * TextContent, themes them from the block's JSON directives, and stretches the card for taller
 * height types. Each override calls its super method first and then works on the views found by
 * TextBlockViewHolder, using the viewHolder, content, directives and height type from the base
 * class. themeBlockView ends by queueing a line-fitting pass on the content view, so the trimming
 * runs after the theming has set the text sizes.
 */
package com.prirero.android.models.block;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.fasterxml.jackson.databind.JsonNode;
import com.makeramen.roundedimageview.RoundedImageView;
import com.prirero.android.R;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.enums.VerticalGravity;
import com.prirero.android.utils.image.ImageLoader;

public class TextBlockCreator  extends OldBlockCreator<TextContent, TextBlockCreator.TextBlockViewHolder> {

    /**
     * Stretches a taller elevated card: the first child of the content view grows to the
     * multiplier times its height, plus one spacing per gap between stacked single units. With
     * height 100, multiplier 3 and spacing 16, it becomes 100*3 + 16*2 = 332. Blocks that are
     * SINGLE height or not elevated keep the height the base class set.
     */
    @Override
    public BlockCreator adjustViewHeight() {

        super.adjustViewHeight();

        if (elevated && getViewHeight() != BlockInfo.UiInfo.Height.SINGLE) {
            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) viewHolder.blockContentView
                            .getChildAt(0)
                            .getLayoutParams();

            int spacing = (int) viewHolder.blockContentView
                    .getContext()
                    .getResources()
                    .getDimension(R.dimen.cardview_margin);
            int multipliedByHeightType = getViewHeight().getHeightMultiplier();

            // Integer division makes spacing/2*2 round an odd spacing down to even, e.g. 15 gives
            // 14, so each gap is exactly two half-margins.
            layoutParams.height = layoutParams.height * multipliedByHeightType + (spacing/2 * 2) * (multipliedByHeightType - 1);

        }

        return this;
    }

    /**
     * Holds the text block's own views, each looked up once by id in the container.
     */
    public static class TextBlockViewHolder extends BlockCreator.BlockViewHolder {

        final TextView subtitleView;
        final TextView bodyView;

        final ImageView titleImageView;
        final RoundedImageView leftImageView;
        final RoundedImageView rightImageView;
        final View colouredSideTagView;
        final LinearLayout textsLayout;

        public TextBlockViewHolder(ViewGroup container) {
            super(container);

            subtitleView = container.findViewById(R.id.block_subtitle);
            bodyView = container.findViewById(R.id.block_body);

            titleImageView = container.findViewById(R.id.block_title_image);
            leftImageView = container.findViewById(R.id.block_left_image);
            rightImageView = container.findViewById(R.id.block_right_image);
            colouredSideTagView = container.findViewById(R.id.coloured_side_tag);
            textsLayout = container.findViewById(R.id.llTexts);
        }
    }

    @Override
    public TextBlockCreator setupBlockView() {

        super.setupBlockView();

        // Visibility is set in both branches, so the result does not depend on the state the view
        // was in before.
        if (TextUtils.isEmpty(getBlockContent().getSubtitleText())) {
            viewHolder.subtitleView.setVisibility(View.GONE);
        }
        else {
            viewHolder.subtitleView.setVisibility(View.VISIBLE);
            viewHolder.subtitleView.setText(optionalRender(getBlockContent().getSubtitleText()));
        }

        if (TextUtils.isEmpty(getBlockContent().getBodyText())) {
            viewHolder.bodyView.setVisibility(View.GONE);
        }
        else {
            viewHolder.bodyView.setVisibility(View.VISIBLE);
            viewHolder.bodyView.setText(optionalRender(getBlockContent().getBodyText()));
        }

        // The accessibility click delegate is attached only when the block has actions.
        if (getActions() != null) {
            ViewCompat.setAccessibilityDelegate(viewHolder.textsLayout, BlockCreator.accessibilityClickDelegate);
        }

        // Unlike the side images, the title image is loaded without an emptiness check, and its
        // visibility is left unchanged.
        ImageLoader.displayImage(optionalRender(getBlockContent().getTitleImageUri()), viewHolder.titleImageView);

        String leftImageUri = optionalRender(getBlockContent().getLeftImageUri());
        if(!TextUtils.isEmpty(leftImageUri)) {
            viewHolder.leftImageView.setVisibility(View.VISIBLE);
            ImageLoader.displayImage(leftImageUri, viewHolder.leftImageView);
        }
        else
            viewHolder.leftImageView.setVisibility(View.GONE);

        String rightImageUri = optionalRender(getBlockContent().getRightImageUri());
        if(!TextUtils.isEmpty(rightImageUri)) {
            viewHolder.rightImageView.setVisibility(View.VISIBLE);
            ImageLoader.displayImage(rightImageUri, viewHolder.rightImageView);
        }
        else
            viewHolder.rightImageView.setVisibility(View.GONE);

        return this;
    }

    /**
     * Fits the text to the block by estimating each view's height as text size times line count,
     * then dropping body lines first, then subtitle lines, then title lines, never below one line
     * each. Example: title 20*2, subtitle 16*1 and body 14*5 total 126 against 100 available; two
     * body lines go (126, 112, 98), leaving the body at 3 lines with an end ellipsis.
     */
    private void setTextViewsLines() {

        // Posted so that the line counts and the content height are read from the message queue,
        // after the views have been filled and themed.
        viewHolder.blockContentView.post(() -> {

            float titleHeight = viewHolder.titleView.getTextSize();
            float subtitleHeight = viewHolder.subtitleView.getTextSize();
            float bodyHeight = viewHolder.bodyView.getTextSize();

            int titleLines = viewHolder.titleView.getLineCount();
            int subtitleLines = viewHolder.subtitleView.getLineCount();
            int bodyLines = viewHolder.bodyView.getLineCount();

            float totalTextHeight = titleHeight * titleLines + subtitleHeight * subtitleLines + bodyHeight * bodyLines;

            // The available height is the content height minus an allowance of 8 times the title's
            // start padding, scaled up by 1.4 for blocks that are not single height.
            float titleHeightWithPaddings = viewHolder.blockContentView.getHeight() - (isSingleHeightBlock() ? 1f : 1.4f) * 8f * viewHolder.titleView.getPaddingStart();

            int titleLinesNew = titleLines;
            int subtitleLinesNew = subtitleLines;
            int bodyLinesNew = bodyLines;

            while (totalTextHeight > titleHeightWithPaddings) {
                if (bodyLinesNew > 1) {
                    bodyLinesNew--;
                    totalTextHeight -= bodyHeight;
                } else if (subtitleLinesNew > 1) {
                    subtitleLinesNew--;
                    totalTextHeight -= subtitleHeight;
                } else if (titleLinesNew > 1) {
                    titleLinesNew--;
                    totalTextHeight -= titleHeight;
                } else{
                    break;
                }
            }

            // Only views whose line count changed get fixed lines and an end ellipsis; the other
            // views are left untouched.
            if (titleLines != titleLinesNew) {
                viewHolder.titleView.setLines(titleLinesNew);
                viewHolder.titleView.setEllipsize(TextUtils.TruncateAt.END);
            }

            if (subtitleLines != subtitleLinesNew) {
                viewHolder.subtitleView.setLines(subtitleLinesNew);
                viewHolder.subtitleView.setEllipsize(TextUtils.TruncateAt.END);
            }

            if (bodyLines != bodyLinesNew) {
                viewHolder.bodyView.setLines(bodyLinesNew);
                viewHolder.bodyView.setEllipsize(TextUtils.TruncateAt.END);
            }

        });
    }

    @Override
    public TextBlockCreator themeBlockView() {

        super.themeBlockView();

        JsonNode directives = getBlockDirectives();

        Themer.themeTextView("subtitle", viewHolder.subtitleView, directives);
        Themer.themeTextView("body", viewHolder.bodyView, directives);

        Themer.themeImageView("title_image", viewHolder.titleImageView, directives);
        Themer.themeImageView("left_image_view", viewHolder.leftImageView, directives);
        Themer.themeImageView("right_image_view", viewHolder.rightImageView, directives);
        Themer.themeBackgroundView("side_tag_view", viewHolder.colouredSideTagView, directives);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.textsLayout.getLayoutParams();

        // A block with only a title is centred vertically, while any subtitle or body makes the
        // default top. An alignment_vertical directive overrides either default, and a missing key
        // falls back to it.
        String defaultVerticalAlignment = "top";

        // Just the title, center alignment
        if( !TextUtils.isEmpty(getBlockContent().getTitleText())
            && TextUtils.isEmpty(getBlockContent().getSubtitleText())
            && TextUtils.isEmpty(getBlockContent().getBodyText())){
            defaultVerticalAlignment = "center";
        }

        VerticalGravity alignmentVertical = VerticalGravity.fromDbString(getBlockDirectives().path("alignment_vertical").asText(defaultVerticalAlignment));

        // All three vertical rules are cleared first because RelativeLayout keeps earlier rules,
        // and two of them at once would conflict.
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        layoutParams.addRule(alignmentVertical.getAlignmentRule());

        viewHolder.textsLayout.setLayoutParams(layoutParams);

        // Runs last so the line fitting sees the text sizes applied by the theming above.
        setTextViewsLines();

        return this;
    }

}
