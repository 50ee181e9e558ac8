/*
 * Builds one card element out of an optional image, an optional side title and an optional
 * vertical block of title and subtitle, all placed inside a single RelativeLayout. The constructor
 * creates a presenter bound to this view, and setupView passes the element config to that
 * presenter. The presenter can then fill the fields through the enable/disable methods and
 * setters. getView builds the view tree from those fields on its first call only and returns the
 * same container afterwards, so all configuration must be in place before that first call. A click
 * on the side title, when its action is enabled, hands a runscript URL to NavEventsUtils.
 */
package com.prirero.android.cardblock.elements.mediatext;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.cardblock.elements.CardElementImpl;
import com.prirero.android.cardblock.elements.CardElementMargin;
import com.prirero.android.cardblock.elements.CardElementPosition;
import com.prirero.android.cardblock.elements.CardElementShape;
import com.prirero.android.cardblock.elements.CardElementType;
import com.prirero.android.cardblock.elements.text.TextElementStyleType;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.utils.ScreenUtils;
import com.prirero.android.utils.image.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Supplies the view side of MediaTextElementContract, and its config type MediaTextElementConfig
 * is what setupView reads through getCardElementConfig.
 */
public class MediaTextElementViewImpl extends CardElementImpl<MediaTextElementConfig>
        implements MediaTextElementContract.MediaTextView {

    /**
     * Layout spacing in dp, converted with ScreenUtils.pxFromDp when params are built; every value
     * is zero except the image's 8 dp right margin, which keeps a gap between the image and the
     * text block to its right.
     */
    private static final int TEXT_RIGHT_MARGIN_DP = 0;
    private static final int TEXT_LEFT_MARGIN_DP = 0;
    private static final int SIDETEXT_RIGHT_MARGIN_DP = 0;
    private static final int SIDETEXT_LEFT_MARGIN_DP = 0;
    private static final int LEFT_IMAGE_RIGHT_MARGIN_DP = 8;
    private static final int LEFT_IMAGE_LEFT_MARGIN_DP = 0;
    private static final int LEFT_IMAGE_BOTTOM_MARGIN_DP = 0;
    private static final int LEFT_IMAGE_TOP_MARGIN_DP = 0;
    private static final int TEXT_BOTTOM_MARGIN_DP = 0;
    private static final int TEXT_TOP_MARGIN_DP = 0;
    private static final int SIDETEXT_BOTTOM_MARGIN_DP = 0;
    private static final int SIDETEXT_TOP_MARGIN_DP = 0;
    /**
     * A max-lines value equal to 0 means no limit, so initTitle and initSubtitle skip setMaxLines
     * and ellipsizing; any other value caps the lines.
     */
    private static final int SUBTITLE_TEXT_MAX_LINES_UNLIMITED = 0;
    private static final int TITLE_TEXT_MAX_LINES_UNLIMITED = 0;
    /**
     * Stays null until the first getView call builds the tree; a non-null value marks the view as
     * already built.
     */
    private RelativeLayout mainContainer;
    private int backgroundColor;
    /**
     * Image size in dp, converted to pixels only when initImage creates the layout params.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Passed as is to ImageLoader, and used only when the shape is not CIRCLE and the value is
     * above 0.
     */
    private int imageCornerRadius;
    private CardElementShape imageShape;
    private CardElementPosition imagePosition;
    private CardElementPosition sideTitlePosition;
    private String title;
    private int titleColor;
    private int titleFontSize;
    private int titleMaxNumOfLines;
    private String subTitle;
    private int subTitleColor;
    private int subTitleFontSize;
    private int subTitleMaxNumOfLines;
    private String sideTitle;
    private int sideTitleColor;
    private int sideTitleFontSize;
    /**
     * The enable flags start false, so each part stays hidden unless enabled; they are read only
     * while getView builds the tree, so toggling them later changes nothing on screen.
     */
    private boolean isTitleEnabled;
    private boolean isSubtitleEnabled;
    private boolean isSideTitleEnabled;
    private boolean isSideTitleActionEnabled;
    private boolean isImageEnabled;
    private String imageSrc;
    private MediaTextElementContract.MediaTextSideTitleAction sideTitleAction;
    private CardElementMargin cardElementMargin;
    private TextElementStyleType titleStyleType;
    private TextElementStyleType subTitleStyleType;
    private TextElementStyleType sideTitleStyleType;
    /**
     * Application context used to create every view and for every dp-to-pixel conversion.
     */
    private PrireRoApplication prireRoApplication;

    private MediaTextElementPresenterImpl mediaTextPresenter;

    public MediaTextElementViewImpl() throws JSONException {
        this.prireRoApplication = PrireRoApplication.getInstance();
        // Defaults that hold when the presenter never sets them: a square image on the left and a
        // side title on the right.
        this.imageShape = CardElementShape.SQUARE;
        this.imagePosition = CardElementPosition.LEFT;
        this.sideTitlePosition = CardElementPosition.RIGHT;
        // The presenter receives this view at construction, which is how setup can later call back
        // into the setters below.
        this.mediaTextPresenter = new MediaTextElementPresenterImpl(this);
    }

    /**
     * Adds the image only when enabled; when it is skipped, no sibling carries the image id, and
     * the text block then uses ALIGN_PARENT_START instead of RIGHT_OF.
     */
    private void addImageEventually() {
        if (isImageEnabled) {
            ImageView imageView = this.initImage();
            mainContainer.addView(imageView);
        }
    }

    /**
     * The side title keeps its own id so the text block can place itself LEFT_OF it.
     */
    private void addSideTitleEventually() {
        if (isSideTitleEnabled) {
            TextView textView = this.initSideTitle();
            mainContainer.addView(textView);
        }
    }

    /**
     * The title and subtitle share one vertical LinearLayout, which is positioned as a unit
     * between the image and the side title; the wrapper is created only when at least one of the
     * two is enabled.
     */
    private void addTitleAndSubtitleEventually() {
        if (isTitleEnabled || isSubtitleEnabled) {
            LinearLayout secondLayout = new LinearLayout(prireRoApplication);
            secondLayout.setId(R.id.cb_media_text_secondary_layout);
            RelativeLayout.LayoutParams secondLayoutParams =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            // RIGHT_OF refers to the id set in initImage, so the two ids must stay in step; in
            // both branches the block is centred vertically against the container.
            if (isImageEnabled) {
                secondLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.cb_media_text_image);
                secondLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            } else {
                secondLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                secondLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            }
            // Bounds the block on the right by the side title, so long text wraps instead of
            // running under it.
            if (isSideTitleEnabled) {
                secondLayoutParams.addRule(
                        RelativeLayout.LEFT_OF, R.id.cb_media_text_sidetitle);
            }
            secondLayout.setOrientation(LinearLayout.VERTICAL);
            secondLayoutParams.setMargins(
                    ScreenUtils.pxFromDp(prireRoApplication, TEXT_LEFT_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, TEXT_TOP_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, TEXT_RIGHT_MARGIN_DP),
                    ScreenUtils.pxFromDp(prireRoApplication, TEXT_BOTTOM_MARGIN_DP));
            secondLayout.setLayoutParams(secondLayoutParams);

            // Adding the title before the subtitle makes the title appear above it in the vertical
            // layout.
            if (isTitleEnabled) {
                TextView titleTextView = this.initTitle();
                secondLayout.addView(titleTextView);
            }

            if (isSubtitleEnabled) {
                TextView subTitleTextView = this.initSubtitle();
                secondLayout.addView(subTitleTextView);
            }
            mainContainer.addView(secondLayout);
        }
    }

    /**
     * Creates the image view with the id the text block refers to, starts the load through
     * ImageLoader and sizes the view in dp.
     */
    private ImageView initImage() {
        ImageView imageView = new ImageView(prireRoApplication);
        imageView.setId(R.id.cb_media_text_image);
        imageView.setAdjustViewBounds(true);
        imageView.setCropToPadding(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Chooses one loader call: CIRCLE always wins, for example circle with radius 8 gives a
        // circled image; a square shape with radius 8 gives rounded corners; radius 0 or less
        // gives a plain image.
        if (this.imageShape == CardElementShape.CIRCLE) {
            ImageLoader.displayCircledImage(this.imageSrc, imageView);
        } else if (this.imageCornerRadius > 0) {
            ImageLoader.displayRoundedCornerImage(
                    this.imageSrc, imageView, this.imageCornerRadius);
        } else {
            ImageLoader.displayImage(this.imageSrc, imageView);
        }

        RelativeLayout.LayoutParams layoutParams;
        layoutParams =
                new RelativeLayout.LayoutParams(
                        ScreenUtils.pxFromDp(prireRoApplication, this.imageWidth),
                        ScreenUtils.pxFromDp(prireRoApplication, this.imageHeight));
        // CENTER adds no horizontal rule; RIGHT aligns the image to the parent's right edge, and
        // LEFT, UNKNOWN and any other value align it to the left edge.
        switch (this.imagePosition) {
            case CENTER:
                break;
            case RIGHT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case LEFT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case UNKNOWN:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            default:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }

        // The image is pinned to the top of the container, while the text block is centred
        // vertically, so a tall image and short text do not share a top line.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.setMargins(
                ScreenUtils.pxFromDp(prireRoApplication, LEFT_IMAGE_LEFT_MARGIN_DP),
                ScreenUtils.pxFromDp(prireRoApplication, LEFT_IMAGE_TOP_MARGIN_DP),
                ScreenUtils.pxFromDp(prireRoApplication, LEFT_IMAGE_RIGHT_MARGIN_DP),
                ScreenUtils.pxFromDp(prireRoApplication, LEFT_IMAGE_BOTTOM_MARGIN_DP));
        imageView.setLayoutParams(layoutParams);

        return imageView;
    }

    /**
     * Builds the side title with its text, colour and size (setTextSize(float) takes sp), its
     * position and typeface, and its click action when that action is enabled.
     */
    private TextView initSideTitle() {
        TextView sideTitleTextView = new TextView(prireRoApplication);
        sideTitleTextView.setId(R.id.cb_media_text_sidetitle);
        sideTitleTextView.setText(sideTitle);
        sideTitleTextView.setTextColor(sideTitleColor);
        sideTitleTextView.setTextSize(sideTitleFontSize);

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Uses the same placement rules as the image; with the constructor default RIGHT, the side
        // title sits at the container's right edge.
        switch (sideTitlePosition) {
            case CENTER:
                break;
            case RIGHT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case LEFT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case UNKNOWN:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            default:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }

        // sideTitleStyleType has no default, so a style must be set before the build, since
        // switching on a null enum throws NullPointerException; any unlisted style falls back to
        // NORMAL.
        switch (sideTitleStyleType) {
            case NORMAL:
                sideTitleTextView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                break;
            case BOLD:
                sideTitleTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                break;
            case ITALIC:
                sideTitleTextView.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
                break;
            case BOLD_ITALIC:
                sideTitleTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
                break;
            default:
                sideTitleTextView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        }

        layoutParams.setMargins(
                ScreenUtils.pxFromDp(prireRoApplication, SIDETEXT_LEFT_MARGIN_DP),
                ScreenUtils.pxFromDp(prireRoApplication, SIDETEXT_TOP_MARGIN_DP),
                ScreenUtils.pxFromDp(prireRoApplication, SIDETEXT_RIGHT_MARGIN_DP),
                ScreenUtils.pxFromDp(prireRoApplication, SIDETEXT_BOTTOM_MARGIN_DP));
        sideTitleTextView.setLayoutParams(layoutParams);
        // The listener is attached only when the action flag is set, and sideTitleAction must then
        // be non-null, because the click handler reads it.
        if (isSideTitleActionEnabled) {
            this.setActionClickListener(sideTitleTextView, this.sideTitleAction);
        }
        return sideTitleTextView;
    }

    /**
     * Builds the subtitle as a wrap-content child of the vertical text block.
     */
    private TextView initSubtitle() {
        TextView subTitleTextView = new TextView(prireRoApplication);
        subTitleTextView.setId(R.id.cb_media_text_subtitle);
        subTitleTextView.setText(subTitle);
        subTitleTextView.setTextColor(subTitleColor);
        subTitleTextView.setTextSize(subTitleFontSize);
        // For example, a limit of 2 shows at most two lines and ends a longer text with an
        // ellipsis; a limit of 0 leaves the text unbounded.
        if (subTitleMaxNumOfLines != SUBTITLE_TEXT_MAX_LINES_UNLIMITED) {
            subTitleTextView.setMaxLines(subTitleMaxNumOfLines);
            subTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
        }

        // subTitleStyleType must be set before the build for the same null-switch reason as the
        // side title; unlisted styles fall back to NORMAL.
        switch (subTitleStyleType) {
            case NORMAL:
                subTitleTextView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                break;
            case BOLD:
                subTitleTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                break;
            case ITALIC:
                subTitleTextView.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
                break;
            case BOLD_ITALIC:
                subTitleTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
                break;
            default:
                subTitleTextView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        }
        LinearLayout.LayoutParams secLayoutParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        subTitleTextView.setLayoutParams(secLayoutParams);

        return subTitleTextView;
    }

    /**
     * Builds the title and applies the same line-limit rule as the subtitle.
     */
    private TextView initTitle() {
        TextView titleTextView = new TextView(prireRoApplication);
        titleTextView.setId(R.id.cb_media_text_title);
        titleTextView.setText(title);
        titleTextView.setTextSize(titleFontSize);
        titleTextView.setTextColor(titleColor);
        if (titleMaxNumOfLines != TITLE_TEXT_MAX_LINES_UNLIMITED) {
            titleTextView.setMaxLines(titleMaxNumOfLines);
            titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        }

        // Unlike the subtitle and the side title, an unlisted style here falls back to BOLD rather
        // than NORMAL.
        switch (titleStyleType) {
            case NORMAL:
                titleTextView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                break;
            case BOLD:
                titleTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                break;
            case ITALIC:
                titleTextView.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
                break;
            case BOLD_ITALIC:
                titleTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
                break;
            default:
                titleTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        }
        LinearLayout.LayoutParams secLayoutParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        titleTextView.setLayoutParams(secLayoutParams);

        return titleTextView;
    }

    /**
     * Detaches the cached container from any previous parent, because Android throws when a view
     * that already has a parent is added to another one.
     */
    private void removeViewFromParentEventually() {
        if (mainContainer.getParent() != null) {
            ((ViewGroup) mainContainer.getParent()).removeView(mainContainer);
        }
    }

    /**
     * The action URL is assembled at click time from the action's current path and params. The
     * path is placed inside quotes and the params are inserted unquoted as a JSON value, so path
     * a/b with params {"x":1} gives the query {"path":"a/b","params":{"x":1}}.
     */
    private void setActionClickListener(
            View view, final MediaTextElementContract.MediaTextSideTitleAction sideTitleAction) {
        view.setOnClickListener(
                sideTitleTextView -> {
                    ArrayList<String> actions = new ArrayList<>();
                    // Runs the configured script through the app's runscript URL scheme
                    String actionStr =
                            "spotme://runscript?{\"path\":\""
                                    + sideTitleAction.getActionPath()
                                    + "\",\"params\":"
                                    + sideTitleAction.getActionParams()
                                    + "}";
                    actions.add(actionStr);
                    // The single URL is wrapped in a list because NavEventsUtils.runActions takes
                    // a list of actions.
                    NavEventsUtils.runActions(actions);
                });
    }

    /**
     * The enable/disable methods below only flip flags that the next first-time build reads.
     */
    @Override
    public void disableImage() {
        isImageEnabled = false;
    }

    @Override
    public void disableSideTitle() {
        isSideTitleEnabled = false;
    }

    @Override
    public void disableSideTitleAction() {
        isSideTitleActionEnabled = false;
    }

    @Override
    public void disableSubtitle() {
        isSubtitleEnabled = false;
    }

    @Override
    public void disableTitle() {
        isTitleEnabled = false;
    }

    @Override
    public void enableImage() {
        isImageEnabled = true;
    }

    @Override
    public void enableSideTitle() {
        isSideTitleEnabled = true;
    }

    @Override
    public void enableSideTitleAction() {
        isSideTitleActionEnabled = true;
    }

    @Override
    public void enableSubtitle() {
        isSubtitleEnabled = true;
    }

    @Override
    public void enableTitle() {
        isTitleEnabled = true;
    }

    /**
     * Builds the tree on the first call and reuses it on every later call, so setters called after
     * the first call do not change what is shown.
     */
    @Override
    public View getView() {
        if (mainContainer != null) {
            // On reuse, the container is only detached, so the caller can attach it to a new
            // parent.
            this.removeViewFromParentEventually();
        } else {
            // Order matters here: the container must exist before the margin is set and before
            // children are added, and the margin needs cardElementMargin to be set already.
            this.initContainer();
            this.setContainerMarginEventually();
            this.addImageEventually();
            this.addSideTitleEventually();
            this.addTitleAndSubtitleEventually();
        }
        return mainContainer;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Visible for tests so a test can create the container without running the whole build in
     * getView.
     */
    @VisibleForTesting
    public void initContainer() {
        mainContainer = new RelativeLayout(prireRoApplication);
        mainContainer.setId(R.id.cb_media_text_main_layout);
    }

    /**
     * The container fills the parent's width and wraps its height, with each margin side taken
     * from cardElementMargin in dp and converted to pixels.
     */
    @VisibleForTesting
    public void setContainerMarginEventually() {
        LinearLayout.LayoutParams containerLayoutParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        containerLayoutParams.setMargins(
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getLeftMargin()),
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getTopMargin()),
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getRightMargin()),
                ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getBottomMargin()));
        mainContainer.setLayoutParams(containerLayoutParams);
    }

    /**
     * Setters from here on only store values; nothing is laid out until getView builds the tree.
     */
    @Override
    public void setImageCornerRadius(int cornerRadius) {
        this.imageCornerRadius = cornerRadius;
    }

    @Override
    public void setImageHeight(int height) {
        this.imageHeight = height;
    }

    /**
     * The position takes effect in initImage's placement switch.
     */
    @Override
    public void setImagePosition(@NonNull CardElementPosition position) {
        this.imagePosition = position;
    }

    @Override
    public void setImageShape(@NonNull CardElementShape mediaTextImageShape) {
        this.imageShape = mediaTextImageShape;
    }

    /**
     * The source is handed unchanged to whichever ImageLoader call initImage chooses.
     */
    @Override
    public void setImageSrc(@NonNull String src) {
        this.imageSrc = src;
    }

    @Override
    public void setImageWidth(int width) {
        this.imageWidth = width;
    }

    /**
     * Required before the first getView, since setContainerMarginEventually reads every side of
     * it.
     */
    @Override
    public void setMargin(@NonNull CardElementMargin margin) {
        this.cardElementMargin = margin;
    }

    @Override
    public void setSideTitle(@NonNull String sideTitle) {
        this.sideTitle = sideTitle;
    }

    /**
     * Kept for the click handler, which reads its path and params only when the side title is
     * tapped.
     */
    @Override
    public void setSideTitleAction(
            @NonNull MediaTextElementContract.MediaTextSideTitleAction action) {
        this.sideTitleAction = action;
    }

    @Override
    public void setSideTitleColor(int sideTitleTextColor) {
        this.sideTitleColor = sideTitleTextColor;
    }

    @Override
    public void setSideTitleFontSize(int sideTitleFontSize) {
        this.sideTitleFontSize = sideTitleFontSize;
    }

    @Override
    public void setSideTitleFontStyle(@NonNull TextElementStyleType style) {
        this.sideTitleStyleType = style;
    }

    @Override
    public void setSideTitlePosition(@NonNull CardElementPosition position) {
        this.sideTitlePosition = position;
    }

    @Override
    public void setSubTitle(@NonNull String subTitle) {
        this.subTitle = subTitle;
    }

    @Override
    public void setSubTitleColor(int subTitleTextColor) {
        this.subTitleColor = subTitleTextColor;
    }

    @Override
    public void setSubTitleFontSize(int subTitleFontSize) {
        this.subTitleFontSize = subTitleFontSize;
    }

    @Override
    public void setSubTitleFontStyle(@NonNull TextElementStyleType style) {
        this.subTitleStyleType = style;
    }

    /**
     * 0 means no limit; see initSubtitle.
     */
    @Override
    public void setSubTitleMaxNumOfLines(int subTitleMaxNumOfLines) {
        this.subTitleMaxNumOfLines = subTitleMaxNumOfLines;
    }

    @Override
    public void setTitle(@NonNull String title) {
        this.title = title;
    }

    @Override
    public void setTitleColor(int titleTextColor) {
        this.titleColor = titleTextColor;
    }

    @Override
    public void setTitleFontSize(int titleFontSize) {
        this.titleFontSize = titleFontSize;
    }

    @Override
    public void setTitleFontStyle(@NonNull TextElementStyleType style) {
        this.titleStyleType = style;
    }

    /**
     * 0 means no limit; see initTitle.
     */
    @Override
    public void setTitleMaxNumOfLines(int titleMaxNumOfLines) {
        this.titleMaxNumOfLines = titleMaxNumOfLines;
    }

    /**
     * Delegates to the presenter, which receives the element config and can push values back into
     * this view through the setters above.
     */
    @Override
    public void setupView() {
        mediaTextPresenter.setup(this.getCardElementConfig());
    }

    /**
     * Identifies this element as the MEDIATEXT card element type.
     */
    @Override
    public CardElementType getElementType() {
        return CardElementType.MEDIATEXT;
    }

}
