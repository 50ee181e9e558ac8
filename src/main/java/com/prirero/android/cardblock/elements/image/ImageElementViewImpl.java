/*
 * Builds an image card element as a FrameLayout that holds an optional image and, on top of it, an
 * optional text strip anchored to the bottom. The setters and enable/disable methods of the view
 * contract only store values in fields. setupView hands the element config to the presenter, and
 * getView builds the view tree once from the stored fields. So setupView has to run before the
 * first getView. Later getView calls return the same cached container, detached from its old
 * parent.
 */
package com.prirero.android.cardblock.elements.image;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.cardblock.elements.CardElementImpl;
import com.prirero.android.cardblock.elements.CardElementMargin;
import com.prirero.android.cardblock.elements.CardElementType;
import com.prirero.android.cardblock.elements.text.TextElementStyleType;
import com.prirero.android.helpers.ImageHelper;
import com.prirero.android.utils.ScreenUtils;
import com.prirero.android.utils.image.ImageLoader;

public class ImageElementViewImpl extends CardElementImpl<ImageElementConfig> implements
    ImageElementContract.ImageElementView {

  /**
   * Margins and sizes in this class are given in dp and converted to pixels with
   * ScreenUtils.pxFromDp when the views are built.
   */
  private static final int SUBTITLE_TEXT_BOTTOM_MARGIN_DP = 8;
  private static final int SUBTITLE_TEXT_LEFT_MARGIN_DP = 16;
  private static final int SUBTITLE_TEXT_RIGHT_MARGIN_DP = 16;
  private static final int SUBTITLE_TEXT_TOP_MARGIN_DP = 4;
  private static final int TITLE_TEXT_BOTTOM_MARGIN_DP = 4;
  private static final int TITLE_TEXT_LEFT_MARGIN_DP = 16;
  /**
   * A line limit equal to this value means no max-lines or ellipsizing is applied, so the title
   * can wrap freely.
   */
  private static final int TITLE_TEXT_MAX_LINES_UNLIMITED = 0;
  private static final int TITLE_TEXT_RIGHT_MARGIN_DP = 16;
  private static final int TITLE_TEXT_TOP_MARGIN_DP = 8;
  private int backgroundColor;
  /**
   * Must be set before the first getView, because setContainerMarginEventually reads it without a
   * null check.
   */
  private CardElementMargin cardElementMargin;
  private int imageCornerRadius;
  private int imageHeight;
  private LinearLayout imageLayoutPlaceHolder;
  /**
   * A value above 0 switches initImage to max-width mode; 0 or below uses imageWidth with
   * cropping.
   */
  private int imageMaxWidth;
  private String imageSrc;
  private int imageWidth;
  private boolean isImageEnabled;
  private boolean isOverlaySubtitleEnabled;
  private boolean isOverlayTitleEnabled;
  /**
   * Stays null until the first getView. Once it is built, later setter calls have no effect on the
   * returned view, because the tree is never rebuilt.
   */
  private FrameLayout mainContainer;
  private int maxNumOfLines;
  /**
   * Used as the background of the text strip, so the alpha part of this color controls how much of
   * the image shows through.
   */
  private int overlayColorAndOpacity;
  /**
   * Starts as empty rather than null, so the isEmpty checks in addOverlayTextEventually work even
   * if no setter was called.
   */
  private String overlaySubtitle = "";
  private String overlayTitle = "";
  private int subtitleFontColor;
  private int subtitleFontSize;
  private TextElementStyleType subtitleFontStyle;
  private int titleFontColor;
  private int titleFontSize;
  private TextElementStyleType titleFontStyle;

  private PrireRoApplication prireRoApplication;
  private ImageElementContract.ImageElementPresenter imageElementPresenter;


  /* Constructor */

  public ImageElementViewImpl() {
    // The application context creates every view and is used for every dp conversion.
    prireRoApplication = PrireRoApplication.getInstance();
    // The presenter gets a reference to this view so it can drive the contract methods.
    imageElementPresenter = new ImageElementPresenterImpl(this);
  }


  /* Public */

  /* ImageElementView - interface */

  @Override
  public void disableImage() {
    isImageEnabled = false;
  }

  @Override
  public void disableOverlaySubtitle() {
    isOverlaySubtitleEnabled = false;
  }

  @Override
  public void disableOverlayTitle() {
    isOverlayTitleEnabled = false;
  }

  @Override
  public void enableImage() {
    isImageEnabled = true;
  }

  @Override
  public void enableOverlaySubtitle() {
    isOverlaySubtitleEnabled = true;
  }

  @Override
  public void enableOverlayTitle() {
    isOverlayTitleEnabled = true;
  }


  /* CardElement - interface */

  @Override
  public CardElementType getElementType() {
    return CardElementType.IMAGE;
  }


  @Override
  public View getView() {
    // The tree is already built, so it is reused as is rather than rebuilt.
    if (mainContainer != null) {
      // A View can have only one parent, and adding it to a new parent while it is still attached
      // throws IllegalStateException.
      removeViewFromParentEventually();
    } else {
      // The order matters: the container must exist before its margins and children are set. The
      // image is added before the text, and FrameLayout draws later children on top, so the text
      // strip overlays the image.
      initContainer();
      setContainerMarginEventually();
      addImageEventually();
      addOverlayTextEventually();
    }
    return mainContainer;
  }

  @VisibleForTesting
  public void initContainer() {
    mainContainer = new FrameLayout(prireRoApplication);
    mainContainer.setId(R.id.cb_image_main_layout);
  }

  @Override
  public void setBackgroundColor(int backgroundColor) {
    this.backgroundColor = backgroundColor;
  }

  @VisibleForTesting
  public void setContainerMarginEventually() {
    // The layout params are LinearLayout params, so the margins take effect when the container is
    // placed in a LinearLayout.
    LinearLayout.LayoutParams floatLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    floatLayoutParams.setMargins(
        ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getLeftMargin()),
        ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getTopMargin()),
        ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getRightMargin()),
        ScreenUtils.pxFromDp(prireRoApplication, cardElementMargin.getBottomMargin())
    );

    mainContainer.setLayoutParams(floatLayoutParams);
  }


  /* ImageElementView - interface */

  @Override
  public void setImageCornerRadius(int cornerRadius) {
    this.imageCornerRadius = cornerRadius;
  }


  @Override
  public void setImageHeight(int height) {
    this.imageHeight = height;
  }

  @Override
  public void setImageMaxWidth(int maxWidth) {
    this.imageMaxWidth = maxWidth;
  }

  @Override
  public void setImageSrc(@NonNull String imageSrc) {
    this.imageSrc = imageSrc;
  }

  @Override
  public void setImageWidth(int width) {
    this.imageWidth = width;
  }

  @Override
  public void setMargin(@NonNull CardElementMargin cardElementMargin) {
    this.cardElementMargin = cardElementMargin;
  }

  @Override
  public void setOverlayColorAndOpacity(int colorAndOpacity) {
    this.overlayColorAndOpacity = colorAndOpacity;
  }

  @Override
  public void setOverlaySubtitle(@NonNull String subtitle) {
    this.overlaySubtitle = subtitle;
  }

  @Override
  public void setOverlaySubtitleFontColor(int color) {
    this.subtitleFontColor = color;
  }

  @Override
  public void setOverlaySubtitleFontSize(int size) {
    this.subtitleFontSize = size;
  }

  @Override
  public void setOverlaySubtitleFontStyle(@NonNull TextElementStyleType fontStyleType) {
    this.subtitleFontStyle = fontStyleType;
  }

  @Override
  public void setOverlayTitle(@NonNull String title) {
    this.overlayTitle = title;
  }

  @Override
  public void setOverlayTitleFontColor(int color) {
    this.titleFontColor = color;
  }

  @Override
  public void setOverlayTitleFontSize(int size) {
    this.titleFontSize = size;
  }

  @Override
  public void setOverlayTitleFontStyle(@NonNull TextElementStyleType fontStyleType) {
    this.titleFontStyle = fontStyleType;
  }

  @Override
  public void setOverlayTitleMaxNumOfLines(int maxNumOfLines) {
    this.maxNumOfLines = maxNumOfLines;
  }

  @Override
  public void setupView() {
    // Passes the config held by the base class to the presenter. The fields read while building
    // are filled only after this runs.
    imageElementPresenter.setup(getCardElementConfig());
  }


  /* Private */

  private void addImageEventually() {
    // When the image is disabled, the container holds only the text strip, if any.
    if (isImageEnabled) {
      ImageView imageView = initImage();
      mainContainer.addView(imageView);
    }
  }

  private void addOverlayTextEventually() {
    // The strip is added when either string is non-empty. Which TextViews it actually holds still
    // depends on the two enable flags checked in initTextLayout.
    if (!overlayTitle.isEmpty() || !overlaySubtitle.isEmpty()) {
      LinearLayout textLayoutView = initTextLayout();
      mainContainer.addView(textLayoutView);
    }
  }

  private ImageView initImage() {
    ImageView imgView = new ImageView(prireRoApplication);
    imgView.setId(R.id.cb_image_image);
    imgView.setAdjustViewBounds(true);
    imgView.setCropToPadding(true);
    FrameLayout.LayoutParams imageLayoutParams = null;
    // In max-width mode with imageMaxWidth 200 and imageHeight 120, the box is 200x120 dp and the
    // whole image is scaled to fit inside it. In the other mode with imageWidth 100, the image
    // fills a 100x120 dp box and the overflow is cropped.
    if (imageMaxWidth > 0) { // Use Max width
      imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
      imageLayoutParams = new FrameLayout.LayoutParams(
          ScreenUtils.pxFromDp(prireRoApplication, imageMaxWidth),
          ScreenUtils.pxFromDp(prireRoApplication, imageHeight));
    } else { // Use specified width and height
      imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      imageLayoutParams = new FrameLayout.LayoutParams(
          ScreenUtils.pxFromDp(prireRoApplication, imageWidth),
          ScreenUtils.pxFromDp(prireRoApplication, imageHeight));
    }

    // Centers the image box inside the container, which fills the parent's width.
    imageLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
    imgView.setLayoutParams(imageLayoutParams);

    // On completion, a positive corner radius makes the loaded drawable get turned into a bitmap
    // and replaced with a rounded copy. With a radius of 0, the image set by the loader stays as
    // it is.
    ImageLoader.displayImage(imageSrc, imgView, new ImageLoader.ImageLoadingListener() {
      @Override
      public void onLoadingComplete(@Nullable Drawable loadedDrawable) {
        if (imageCornerRadius > 0) {
          RoundedBitmapDrawable roundedDrawable =
              RoundedBitmapDrawableFactory.create(prireRoApplication.getResources(),
                  ImageHelper.createBitmapFromDrawable(loadedDrawable));
          // The radius is passed as raw pixels, unlike the width and height, which are converted
          // from dp.
          roundedDrawable.setCornerRadius(imageCornerRadius);
          imgView.setImageDrawable(roundedDrawable);
        }
      }
    });

    return imgView;
  }

  private LinearLayout initTextLayout() {
    LinearLayout textLayout = new LinearLayout(prireRoApplication);
    textLayout.setId(R.id.cb_image_text_layout);
    FrameLayout.LayoutParams layoutParams =
        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);
    // Bottom gravity pins the full-width strip to the lower edge of the frame, so it lies over the
    // bottom of the image.
    layoutParams.gravity = Gravity.BOTTOM;
    textLayout.setLayoutParams(layoutParams);
    textLayout.setOrientation(LinearLayout.VERTICAL);
    textLayout.setBackgroundColor(overlayColorAndOpacity);

    if (isOverlayTitleEnabled) {
      TextView titleTextView = new TextView(prireRoApplication);
      titleTextView.setId(R.id.cb_image_title_text);
      titleTextView.setText(overlayTitle);
      titleTextView.setGravity(Gravity.CENTER_VERTICAL);
      titleTextView.setTextColor(titleFontColor);
      // The single-argument setTextSize takes its value in scaled pixels (sp).
      titleTextView.setTextSize(titleFontSize);

      // For example, maxNumOfLines 2 shows at most two title lines and ends the second with an
      // ellipsis if the text is longer.
      if (maxNumOfLines != TITLE_TEXT_MAX_LINES_UNLIMITED) {
        titleTextView.setMaxLines(maxNumOfLines);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
      }

      // titleFontStyle must be set whenever the title is enabled, because switching on a null enum
      // throws NullPointerException. Any value other than the three listed styles falls back to
      // normal.
      switch (titleFontStyle) {
        case BOLD:
          titleTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
          break;
        case ITALIC:
          titleTextView.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
          break;
        case BOLD_ITALIC:
          titleTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
          break;
        // NORMAL
        default:
          titleTextView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
          break;
      }

      // The width wraps the text, and the fixed dp margins inset it from the strip's edges.
      LinearLayout.LayoutParams titleTextViewLayoutParams = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.WRAP_CONTENT,
          LinearLayout.LayoutParams.MATCH_PARENT);

      titleTextViewLayoutParams.setMargins(
          ScreenUtils.pxFromDp(prireRoApplication, TITLE_TEXT_LEFT_MARGIN_DP),
          ScreenUtils.pxFromDp(prireRoApplication, TITLE_TEXT_TOP_MARGIN_DP),
          ScreenUtils.pxFromDp(prireRoApplication, TITLE_TEXT_RIGHT_MARGIN_DP),
          ScreenUtils.pxFromDp(prireRoApplication, TITLE_TEXT_BOTTOM_MARGIN_DP));

      titleTextView.setLayoutParams(titleTextViewLayoutParams);

      textLayout.addView(titleTextView);
    }

    if (isOverlaySubtitleEnabled) {
      TextView subtitleTextView = new TextView(prireRoApplication);
      subtitleTextView.setId(R.id.cb_image_subtitle_text);
      subtitleTextView.setText(overlaySubtitle);
      subtitleTextView.setGravity(Gravity.CENTER_VERTICAL);
      subtitleTextView.setTextColor(subtitleFontColor);
      subtitleTextView.setTextSize(subtitleFontSize);
      subtitleTextView.setEllipsize(TextUtils.TruncateAt.END);

      // As with the title, subtitleFontStyle must be non-null when the subtitle is enabled, or the
      // switch throws.
      switch (subtitleFontStyle) {
        case BOLD:
          subtitleTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
          break;
        case ITALIC:
          subtitleTextView.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
          break;
        case BOLD_ITALIC:
          subtitleTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
          break;
        // NORMAL
        default:
          subtitleTextView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
          break;
      }

      LinearLayout.LayoutParams subtitleTextViewLayoutParams = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.WRAP_CONTENT,
          LinearLayout.LayoutParams.MATCH_PARENT);

      subtitleTextViewLayoutParams.setMargins(
          ScreenUtils.pxFromDp(prireRoApplication, SUBTITLE_TEXT_LEFT_MARGIN_DP),
          ScreenUtils.pxFromDp(prireRoApplication, SUBTITLE_TEXT_TOP_MARGIN_DP),
          ScreenUtils.pxFromDp(prireRoApplication, SUBTITLE_TEXT_RIGHT_MARGIN_DP),
          ScreenUtils.pxFromDp(prireRoApplication, SUBTITLE_TEXT_BOTTOM_MARGIN_DP));

      subtitleTextView.setLayoutParams(subtitleTextViewLayoutParams);

      textLayout.addView(subtitleTextView);
    }

    return textLayout;
  }

  private void removeViewFromParentEventually() {
    // A parent that holds a child view is a ViewGroup, so the cast is what makes removeView
    // available.
    if (mainContainer.getParent() != null) {
      ((ViewGroup) mainContainer.getParent()).removeView(mainContainer);
    }
  }

}
