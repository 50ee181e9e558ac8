/*
 * Turns one MediaTextElementConfig into calls on a MediaTextView. setup rejects a null config,
 * then sets up the image, title, subtitle and side title in that order, and the margins last. For
 * each part it first decides whether to enable or disable it, then pushes values. Missing or
 * non-positive numbers, empty colors and positions that parse to UNKNOWN are replaced by the class
 * constants. Besides the view and the theme helper it keeps no state, so each setup call
 * re-decides every part's enabled state.
 */
package com.prirero.android.cardblock.elements.mediatext;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.prirero.android.cardblock.elements.CardElementMargin;
import com.prirero.android.cardblock.elements.CardElementPosition;
import com.prirero.android.cardblock.elements.CardElementShape;
import com.prirero.android.cardblock.elements.text.TextElementStyleType;
import com.prirero.android.helpers.ThemeHelper;

import timber.log.Timber;

/**
 * Passes a media-text configuration to its view, filling in defaults: a 48x48 dp square image on
 * the left, a bold 16 sp title and a 14 sp subtitle in dark grey, a 12 sp side title on the right,
 * 8 dp margins around the element. Parts without text (or without an image URL) are disabled; the
 * side title's action only when it has a path.
 */
public class MediaTextElementPresenterImpl {

    static final int IMAGE_SIZE_DEFAULT_DP = 48;
    static final int MARGIN_DEFAULT_DP = 8;
    static final int TITLE_FONT_SIZE_DEFAULT_SP = 16;
    static final int SUBTITLE_FONT_SIZE_DEFAULT_SP = 14;
    static final int SIDE_TITLE_FONT_SIZE_DEFAULT_SP = 12;
    static final String TITLE_COLOR_DEFAULT = "#212121";
    static final String SUBTITLE_COLOR_DEFAULT = "#757575";
    static final String SIDE_TITLE_COLOR_DEFAULT = "#757575";
    /**
     * Sent to the view as the line limit when none is configured.
     */
    static final int MAX_LINES_UNLIMITED = 0;

    private final MediaTextElementContract.MediaTextView view;
    /**
     * Used only by color(), to parse colors that are configured and non-empty.
     */
    private final ThemeHelper themeHelper = ThemeHelper.getInstance();

    public MediaTextElementPresenterImpl(@NonNull MediaTextElementContract.MediaTextView view) {
        this.view = view;
    }

    public void setup(MediaTextElementConfig config) {
        if (config == null) {
            // Thrown before anything reaches the view, so a null config never leaves the element
            // half set.
            throw new RuntimeException("Block-Card: Media text configuration is NULL!");
        }
        setupImage(config);
        setupTitle(config);
        setupSubtitle(config);
        setupSideTitle(config);
        view.setMargin(margin(config.getCardElementMargin()));
    }

    private void setupImage(MediaTextElementConfig config) {
        // TextUtils.isEmpty is true for both null and an empty URL. Either disables the image and
        // logs a warning, but the size, shape and position below are still sent.
        if (TextUtils.isEmpty(config.getImageUrl())) {
            view.disableImage();
            Timber.w("Block-Card: Media text image is missing");
        } else {
            view.enableImage();
            view.setImageSrc(config.getImageUrl());
        }
        // Traced: width null gives 48, width -5 gives 48, width 64 gives 64.
        view.setImageWidth(positiveOr(config.getImageWidth(), IMAGE_SIZE_DEFAULT_DP));
        view.setImageHeight(positiveOr(config.getImageHeight(), IMAGE_SIZE_DEFAULT_DP));
        view.setImageCornerRadius(positiveOr(config.getCornerRadius(), 0));
        // The shape is passed exactly as fromString returns it; unlike the position, it gets no
        // fallback here.
        view.setImageShape(CardElementShape.fromString(config.getImageShape()));
        final CardElementPosition position = CardElementPosition.fromString(config.getImagePosition());
        // A position that parses to UNKNOWN puts the image on the LEFT.
        view.setImagePosition(position == CardElementPosition.UNKNOWN ? CardElementPosition.LEFT : position);
    }

    private void setupTitle(MediaTextElementConfig config) {
        if (TextUtils.isEmpty(config.getTitle())) {
            view.disableTitle();
            return;
        }
        view.enableTitle();
        view.setTitle(config.getTitle());
        view.setTitleColor(color(config.getTitleColor(), TITLE_COLOR_DEFAULT));
        view.setTitleFontSize(positiveOr(config.getTitleSize(), TITLE_FONT_SIZE_DEFAULT_SP));
        // Only an empty or missing style defaults to BOLD. A non-empty style goes through
        // fromString, so "bold-italic" gives BOLD_ITALIC and an unrecognised "heavy" gives NORMAL.
        view.setTitleFontStyle(TextUtils.isEmpty(config.getTitleStyle())
                ? TextElementStyleType.BOLD : TextElementStyleType.fromString(config.getTitleStyle()));
        view.setTitleMaxNumOfLines(positiveOr(config.getTitleMaxLines(), MAX_LINES_UNLIMITED));
    }

    private void setupSubtitle(MediaTextElementConfig config) {
        if (TextUtils.isEmpty(config.getSubtitle())) {
            view.disableSubtitle();
            return;
        }
        view.enableSubtitle();
        view.setSubTitle(config.getSubtitle());
        view.setSubTitleColor(color(config.getSubtitleColor(), SUBTITLE_COLOR_DEFAULT));
        view.setSubTitleFontSize(positiveOr(config.getSubtitleSize(), SUBTITLE_FONT_SIZE_DEFAULT_SP));
        // The subtitle has no BOLD default: a missing style reaches fromString and comes out
        // NORMAL.
        view.setSubTitleFontStyle(TextElementStyleType.fromString(config.getSubtitleStyle()));
        view.setSubTitleMaxNumOfLines(positiveOr(config.getSubtitleMaxLines(), MAX_LINES_UNLIMITED));
    }

    private void setupSideTitle(MediaTextElementConfig config) {
        if (TextUtils.isEmpty(config.getSideTitle())) {
            view.disableSideTitle();
            // The action is disabled as well, so an action enabled by an earlier setup cannot
            // outlive its side title.
            view.disableSideTitleAction();
            return;
        }
        view.enableSideTitle();
        view.setSideTitle(config.getSideTitle());
        view.setSideTitleColor(color(config.getSideTitleColor(), SIDE_TITLE_COLOR_DEFAULT));
        view.setSideTitleFontSize(positiveOr(config.getSideTitleSize(), SIDE_TITLE_FONT_SIZE_DEFAULT_SP));
        view.setSideTitleFontStyle(TextElementStyleType.fromString(config.getSideTitleStyle()));
        final CardElementPosition position = CardElementPosition.fromString(config.getSideTitlePosition());
        // A side title whose position parses to UNKNOWN goes on the RIGHT.
        view.setSideTitlePosition(position == CardElementPosition.UNKNOWN ? CardElementPosition.RIGHT : position);
        // Both checks are needed: a null action, or one with a null or empty path, leaves the
        // action disabled.
        if (config.getSideTitleAction() != null && !TextUtils.isEmpty(config.getSideTitleAction().getActionPath())) {
            view.enableSideTitleAction();
            view.setSideTitleAction(config.getSideTitleAction());
        } else {
            view.disableSideTitleAction();
        }
    }

    /**
     * An empty value parses the default directly. Any other value goes to themeHelper.parseColor,
     * with the parsed default as its fallback.
     */
    private int color(String value, String defaultColor) {
        return TextUtils.isEmpty(value) ? Color.parseColor(defaultColor)
                : themeHelper.parseColor(value, Color.parseColor(defaultColor));
    }

    private static int positiveOr(Integer value, int defaultValue) {
        // The null test comes first, so unboxing a null Integer cannot throw. Traced: null gives
        // the default, 0 gives the default, 12 gives 12.
        return value == null || value <= 0 ? defaultValue : value;
    }

    /** The configured margins, each missing side set to the default. */
    static CardElementMargin margin(CardElementMargin configured) {
        // Fills in and returns the configured object itself rather than a copy. Only null sides
        // get the 8 dp default: left 0 stays 0, while a null top becomes 8.
        final CardElementMargin margin = configured != null ? configured : new CardElementMargin();
        if (margin.getLeftMargin() == null) margin.setLeftMargin(MARGIN_DEFAULT_DP);
        if (margin.getTopMargin() == null) margin.setTopMargin(MARGIN_DEFAULT_DP);
        if (margin.getRightMargin() == null) margin.setRightMargin(MARGIN_DEFAULT_DP);
        if (margin.getBottomMargin() == null) margin.setBottomMargin(MARGIN_DEFAULT_DP);
        return margin;
    }
}
