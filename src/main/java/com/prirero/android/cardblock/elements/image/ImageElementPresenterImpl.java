package com.prirero.android.cardblock.elements.image;

import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.core.graphics.ColorUtils;

import com.prirero.android.cardblock.elements.CardElementMargin;
import com.prirero.android.cardblock.elements.text.TextElementStyleType;
import com.prirero.android.helpers.ThemeHelper;

import timber.log.Timber;

/**
 * Maps an image card config to view calls, replacing missing or non-positive values with the
 * defaults below. Max width and corner radius have no default: when they are unset, no call is
 * made and the view keeps whatever value it already holds.
 */
public class ImageElementPresenterImpl implements
        ImageElementContract.ImageElementPresenter {

    // Constants representing the default margin value
    public static final int IMAGE_DEFAULT_LEFT_MARGIN_DP = 0;
    public static final int IMAGE_DEFAULT_TOP_MARGIN_DP = 8;
    public static final int IMAGE_DEFAULT_RIGHT_MARGIN_DP = 0;
    public static final int IMAGE_DEFAULT_BOTTOM_MARGIN_DP = 8;


    // Constants representing the default image size values
    public static final int IMAGE_HEIGHT_DEFAULT_DP = 100;
    public static final int IMAGE_WIDTH_DEFAULT_DP = 100;

    // Constants representing the default title configuration
    public static final TextElementStyleType IMAGE_TITLE_DEFAULT_FONT_STYLE = TextElementStyleType.BOLD;
    public static final String IMAGE_TITLE_COLOR_DEFAULT = "#FFFFFF"; // white
    public static final int IMAGE_TITLE_DEFAULT_FONT_SIZE_SP = 24;
    /**
     * Used both when the max lines value is missing and when it is zero or negative.
     */
    public static final int IMAGE_TITLE_TEXT_MAX_LINES_DEFAULT = 0;

    // Constants representing the default subtitle configuration
    public static final TextElementStyleType IMAGE_SUBTITLE_DEFAULT_FONT_STYLE = TextElementStyleType.NORMAL;
    public static final String IMAGE_SUBTITLE_COLOR_DEFAULT = "#FFFFFF"; // white
    public static final int IMAGE_SUBTITLE_DEFAULT_FONT_SIZE_SP = 14;

    // Constants representing the default overlay configuration
    public static final float IMAGE_OVERLAY_OPACITY_DEFAULT = 0.5f;
    public static final String IMAGE_OVERLAY_COLOR_DEFAULT = "#000000"; // black

    /**
     * The largest alpha channel value. An opacity of 1.0 maps to it.
     */
    private static final int ALPHA_FULL = 255;

    private ImageElementContract.ImageElementView imageElementView;
    private ThemeHelper themeHelper = ThemeHelper.getInstance();

    public ImageElementPresenterImpl(@NonNull ImageElementContract.ImageElementView imageElementView) {
        this.imageElementView = imageElementView;
    }

    @Override
    public void setup(@NonNull ImageElementConfig imageElementConfig) {

        // @NonNull is not enforced at runtime, so a null config is rejected here before any getter
        // runs.
        if(imageElementConfig == null)
            throw new RuntimeException("Block-Card: Image configuration is NULL!");

        // Every step runs even when a missing URL disables the image, so sizes, fonts and overlay
        // values are still pushed to the view.
        setupImage(imageElementConfig);
        setupOverlayTitleText(imageElementConfig);
        setupOverlayTitleColor(imageElementConfig);
        setupOverlayTitleSize(imageElementConfig);
        setupOverlayTitleTextStyle(imageElementConfig);
        setupOverlayTitleMaxNumOfLines(imageElementConfig);
        setupOverlaySubtitleText(imageElementConfig);
        setupOverlaySubtitleSize(imageElementConfig);
        setupOverlaySubtitleColor(imageElementConfig);
        setupOverlaySubtitleTextStyle(imageElementConfig);
        setupOverlayColorAndOpacity(imageElementConfig);
    }


    @VisibleForTesting
    public void setThemeHelper(ThemeHelper helper) {
        this.themeHelper = helper;
    }

    @VisibleForTesting
    public void showWarningLog(String message) {
        Timber.w(message);
    }

    /**
     * Set up the image source, size, corner radius and margin
     * @param imageElementConfig the image configuration
     */
    @VisibleForTesting
    public void setupImage(ImageElementConfig imageElementConfig) {

        setupImageUrl(imageElementConfig);
        setupImageHeight(imageElementConfig);
        setupImageWidth(imageElementConfig);
        setupImageMaxWidth(imageElementConfig);
        setupImageCornerRadius(imageElementConfig);
        setImageMargin(imageElementConfig);

    }

    /**
     * Set the image url
     * If the configured value is Empty or NULL log a warning and disable the image
     * @param imageElementConfig the image configuration
     */
    @VisibleForTesting
    public void setupImageUrl(ImageElementConfig imageElementConfig) {

        // A null or empty URL disables the image and logs a warning. Only this image check warns;
        // the other fallbacks in this class are silent.
        if(imageElementConfig.getUrl() == null || imageElementConfig.getUrl().isEmpty()) {
            imageElementView.disableImage();
            showWarningLog("Block-Card: Image src configuration is empty " +
                    "or missing!");
        } else {
            imageElementView.enableImage();
            imageElementView.setImageSrc(imageElementConfig.getUrl());
        }
    }

    /**
     * Set the image height from the given value (config).
     * If the given value is Empty or NULL set default height 100dp.
     * @param imageElementConfig the image configuration
     */
    @VisibleForTesting
    public void setupImageHeight(ImageElementConfig imageElementConfig) {

        // Zero or negative height counts as missing and becomes 100 dp, with no warning.
        if(imageElementConfig.getHeight() == null || imageElementConfig.getHeight() <= 0)
            imageElementView.setImageHeight(IMAGE_HEIGHT_DEFAULT_DP);
        else
            imageElementView.setImageHeight(imageElementConfig.getHeight());

    }

    /**
     * Set the image width from the given value (config).
     * If the given value is Empty or NULL set default width 100dp.
     * @param imageElementConfig the image configuration
     */
    @VisibleForTesting
    public void setupImageWidth(ImageElementConfig imageElementConfig) {

        if(imageElementConfig.getWidth() == null || imageElementConfig.getWidth() <= 0)
            imageElementView.setImageWidth(IMAGE_WIDTH_DEFAULT_DP);
        else
            imageElementView.setImageWidth(imageElementConfig.getWidth());

    }

    /**
     * Set the image maximum width from the given value (config).
     * If the given value is NULL or not positive the widget default is kept.
     * @param imageElementConfig the image configuration
     */
    @VisibleForTesting
    public void setupImageMaxWidth(ImageElementConfig imageElementConfig) {

        // Unlike height and width, a missing or non-positive max width produces no view call at
        // all.
        if(imageElementConfig.getMaxWidth() == null || imageElementConfig.getMaxWidth() <= 0) {
            // Do nothing, the Widget default small width is good for us, if we don't have
            // a defined maxWidth.
        } else
            imageElementView.setImageMaxWidth(imageElementConfig.getMaxWidth());
    }

    /**
     * Set the image corner radius from the given value (config), if it is positive.
     * @param imageElementConfig the image configuration
     */
    @VisibleForTesting
    public void setupImageCornerRadius(ImageElementConfig imageElementConfig) {

        // Likewise, a missing or non-positive radius leaves the view's radius untouched.
        if(imageElementConfig.getCornerRadius() == null ||
                imageElementConfig.getCornerRadius() <= 0) {
            // Do nothing, make this simple
        } else
            imageElementView.setImageCornerRadius(imageElementConfig.getCornerRadius());
    }

    /**
     * Set the overlay title text from the given value (config).
     * If the given value is Empty or NULL disable the overlay title.
     * @param imageElementConfig the image configuration
     */
    @VisibleForTesting
    public void setupOverlayTitleText(ImageElementConfig imageElementConfig) {

        if(imageElementConfig.getTitle() == null || imageElementConfig.getTitle().isEmpty())
            imageElementView.disableOverlayTitle();
        else {
            imageElementView.enableOverlayTitle();
            imageElementView.setOverlayTitle(imageElementConfig.getTitle());
        }
    }

    /**
     * Set the overlay title color from the given value (config).
     * If the given value is Empty or NULL set default color white.
     * @param imageElementConfig the image configuration
     */
    @VisibleForTesting
    public void setupOverlayTitleColor(ImageElementConfig imageElementConfig) {

        // White is used when the value is missing, and it is also passed as the fallback to
        // themeHelper.parseColor.
        if(imageElementConfig.getTitleColor() == null ||
                imageElementConfig.getTitleColor().isEmpty()) {
            imageElementView.setOverlayTitleFontColor(Color.parseColor(IMAGE_TITLE_COLOR_DEFAULT));
        } else {
            imageElementView.setOverlayTitleFontColor(themeHelper.parseColor(
                    imageElementConfig.getTitleColor(), Color.parseColor(IMAGE_TITLE_COLOR_DEFAULT)));
        }
    }

    /**
     * Set the overlay title size from the given value (config).
     * If the given value is Empty or NULL set default size 24sp.
     * @param imageElementConfig the image configuration
     */
    @VisibleForTesting
    public void setupOverlayTitleSize(ImageElementConfig imageElementConfig) {

        // Zero or negative size counts as missing and becomes 24 sp.
        if(imageElementConfig.getTitleSize() == null || imageElementConfig.getTitleSize() <= 0)
            imageElementView.setOverlayTitleFontSize(IMAGE_TITLE_DEFAULT_FONT_SIZE_SP);
        else
            imageElementView.setOverlayTitleFontSize(imageElementConfig.getTitleSize());
    }

    /**
     * Set the overlay title text style from the given value (config).
     * If the given value is Empty or NULL set default text style bold.
     * @param imageElementConfig the image configuration
     */
    @VisibleForTesting
    public void setupOverlayTitleTextStyle(ImageElementConfig imageElementConfig) {

        // Non-empty strings are mapped by TextElementStyleType.fromString. Null or empty gives
        // bold for the title, while the subtitle defaults to normal.
        if(imageElementConfig.getTitleStyle() == null ||
                imageElementConfig.getTitleStyle().isEmpty())
            imageElementView.setOverlayTitleFontStyle(IMAGE_TITLE_DEFAULT_FONT_STYLE);

        else
            imageElementView.setOverlayTitleFontStyle(
                    TextElementStyleType.fromString(imageElementConfig.getTitleStyle()));
    }

    /**
     * Set the overlay title maximum number of lines from the given value (config).
     * If the given value is Empty or NULL set default maximum number of lines 0.
     * @param imageElementConfig the image configuration
     */
    @VisibleForTesting
    public void setupOverlayTitleMaxNumOfLines(ImageElementConfig imageElementConfig) {

        if(imageElementConfig.getTitleMaxLines() == null ||
                imageElementConfig.getTitleMaxLines() <= 0)
            imageElementView.setOverlayTitleMaxNumOfLines(IMAGE_TITLE_TEXT_MAX_LINES_DEFAULT);
        else
            imageElementView.setOverlayTitleMaxNumOfLines(imageElementConfig.getTitleMaxLines());
    }

    /**
     * Set the overlay subtitle text from the given value (config).
     * If the given value is Empty or NULL disable the subtitle text.
     * @param imageElementConfig the image configuration
     */
    @VisibleForTesting
    public void setupOverlaySubtitleText(ImageElementConfig imageElementConfig) {

        if(imageElementConfig.getSubtitle() == null || imageElementConfig.getSubtitle().isEmpty())
            imageElementView.disableOverlaySubtitle();
        else {
            imageElementView.enableOverlaySubtitle();
            imageElementView.setOverlaySubtitle(imageElementConfig.getSubtitle());
        }
    }

    /**
     * Set the overlay subtitle text color from the given value (config).
     * If the given value is Empty or NULL set default color white.
     * @param imageElementConfig the image configuration
     */
    @VisibleForTesting
    public void setupOverlaySubtitleColor(ImageElementConfig imageElementConfig) {

        if(imageElementConfig.getSubtitleColor() == null ||
                imageElementConfig.getSubtitleColor().isEmpty()) {
            imageElementView.setOverlaySubtitleFontColor(
                    Color.parseColor(IMAGE_SUBTITLE_COLOR_DEFAULT));
        } else {
            imageElementView.setOverlaySubtitleFontColor(themeHelper.parseColor(
                    imageElementConfig.getSubtitleColor(),
                    Color.parseColor(IMAGE_SUBTITLE_COLOR_DEFAULT)));
        }
    }

    /**
     * Set the overlay subtitle size from the given value (config).
     * If the given value is Empty or NULL set default size 14sp.
     * @param imageElementConfig the image configuration
     */
    @VisibleForTesting
    public void setupOverlaySubtitleSize(ImageElementConfig imageElementConfig) {

        if(imageElementConfig.getSubtitleSize() == null ||
                imageElementConfig.getSubtitleSize() <= 0) {
            imageElementView.setOverlaySubtitleFontSize(IMAGE_SUBTITLE_DEFAULT_FONT_SIZE_SP);
        } else
            imageElementView.setOverlaySubtitleFontSize(imageElementConfig.getSubtitleSize());
    }

    /**
     * Set the overlay subtitle style from the given value (config).
     * If the given value is Empty or NULL set it to normal by default.
     * @param imageElementConfig the image configuration
     */
    @VisibleForTesting
    public void setupOverlaySubtitleTextStyle(ImageElementConfig imageElementConfig) {

        if(imageElementConfig.getSubtitleStyle() == null ||
                imageElementConfig.getSubtitleStyle().isEmpty())
            imageElementView.setOverlaySubtitleFontStyle(IMAGE_SUBTITLE_DEFAULT_FONT_STYLE);
        else
            imageElementView.setOverlaySubtitleFontStyle(
                    TextElementStyleType.fromString(imageElementConfig.getSubtitleStyle()));
    }

    /**
     * Set the overlay color and opacity from the given value (config).
     * If the given value is Empty or NULL set color black with 50% opacity by default.
     * @param imageElementConfig the image configuration
     */
    @VisibleForTesting
    public void setupOverlayColorAndOpacity(ImageElementConfig imageElementConfig) {

        // Both branches go through getOverlayOpacity, so the opacity setting applies whether or
        // not a color is configured. With every default in place, black with alpha 127 gives
        // 0x7F000000.
        if(imageElementConfig.getOverlayColor() == null ||
                imageElementConfig.getOverlayColor().isEmpty()) {
            imageElementView.setOverlayColorAndOpacity(
                    getOverlayOpacity(imageElementConfig, Color.parseColor(IMAGE_OVERLAY_COLOR_DEFAULT)));
        } else {
            imageElementView.setOverlayColorAndOpacity(getOverlayOpacity(imageElementConfig,
                    themeHelper.parseColor(imageElementConfig.getOverlayColor(),
                            Color.parseColor(IMAGE_OVERLAY_COLOR_DEFAULT))));
        }
    }

    /**
     * Get overlay opacity from the given origin color (config).
     * If the given value is Empty or NULL set color opacity 50% by default.
     * @param imageElementConfig the image configuration
     * @param origin color
     */
    @VisibleForTesting
    public int getOverlayOpacity(ImageElementConfig imageElementConfig, int origin) {

        Float result;

        // Null or a value outside 0 to 1 gets the 0.5 default.
        if(imageElementConfig.getOverlayOpacity() == null
                || imageElementConfig.getOverlayOpacity() < 0f
                || imageElementConfig.getOverlayOpacity() > 1f)
            result = IMAGE_OVERLAY_OPACITY_DEFAULT;
        else
            result = imageElementConfig.getOverlayOpacity();

        // Replaces the origin color's alpha entirely, so any alpha given in the configured color
        // string is discarded.
        return ColorUtils.setAlphaComponent(origin, convertFloatOpacityValueToAlphaIntValue(result));
    }

    /**
     * Convert float value for color opacity to int between 0 and 255 (android alpha change)
     * @param opacity the opacity between 0 and 1
     */
    @VisibleForTesting
    public int convertFloatOpacityValueToAlphaIntValue(Float opacity) {
        // The cast truncates toward zero: 0.5 gives 127 (not 128), 0.1 gives 25 and 1.0 gives 255.
        // Only an opacity between 0 and 1 yields an alpha in 0..255, the only range
        // ColorUtils.setAlphaComponent accepts. A null argument would fail on unboxing, but
        // getOverlayOpacity never passes null.
        return (int)(ALPHA_FULL * opacity);
    }

    /**
     * Set image element margin from the given value (config).
     * If the given value is Empty or NULL set default margin.
     *
     * @param cardElementConfig the image configuration
     */
    @VisibleForTesting
    public void setImageMargin(ImageElementConfig cardElementConfig) {

        // Only null sides get defaults (0 dp left and right, 8 dp top and bottom). Configured
        // values, including 0 or negatives, pass through unchanged, and the margin handed to the
        // view never has a null side.
        CardElementMargin cardElementMargin = cardElementConfig.getCardElementMargin();

        if(cardElementMargin != null) {

            // Update missing margin configuration to default values
            if(cardElementMargin.getLeftMargin() == null)
                cardElementMargin.setLeftMargin(IMAGE_DEFAULT_LEFT_MARGIN_DP);

            if(cardElementMargin.getTopMargin() == null)
                cardElementMargin.setTopMargin(IMAGE_DEFAULT_TOP_MARGIN_DP);

            if(cardElementMargin.getRightMargin() == null)
                cardElementMargin.setRightMargin(IMAGE_DEFAULT_RIGHT_MARGIN_DP);

            if(cardElementMargin.getBottomMargin() == null)
                cardElementMargin.setBottomMargin(IMAGE_DEFAULT_BOTTOM_MARGIN_DP);

        } else {
            // Set default margin if missing
            cardElementMargin = new CardElementMargin();
            cardElementMargin.setLeftMargin(IMAGE_DEFAULT_LEFT_MARGIN_DP);
            cardElementMargin.setTopMargin(IMAGE_DEFAULT_TOP_MARGIN_DP);
            cardElementMargin.setRightMargin(IMAGE_DEFAULT_RIGHT_MARGIN_DP);
            cardElementMargin.setBottomMargin(IMAGE_DEFAULT_BOTTOM_MARGIN_DP);
        }

        imageElementView.setMargin(cardElementMargin);
    }

}
