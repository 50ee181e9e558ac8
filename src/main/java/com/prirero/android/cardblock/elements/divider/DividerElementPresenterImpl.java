package com.prirero.android.cardblock.elements.divider;

import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.prirero.android.cardblock.elements.CardElementMargin;
import com.prirero.android.helpers.ThemeHelper;

import timber.log.Timber;

/**
 * Turns a divider config into concrete values and hands them to the view. The view only stores
 * them and copies them into its widget when it first builds it, so setup must run before that.
 */
public class DividerElementPresenterImpl implements DividerElementContract.DividerPresenter {

    // Constants representing the default margin value
    public static final int DIVIDER_MARGIN_LEFT_DP = 8;
    public static final int DIVIDER_MARGIN_TOP_DP = 8;
    public static final int DIVIDER_MARGIN_RIGHT_DP = 8;
    public static final int DIVIDER_MARGIN_BOTTOM_DP = 8;

    // Constants representing the default thickness value
    public static final int DIVIDER_DEFAULT_THICKNESS = 1;
    // Constants representing the default divider color value
    public static final String DIVIDER_DEFAULT_COLOR = "#808080"; // gray

    private ThemeHelper themeHelper = ThemeHelper.getInstance();
    private DividerElementContract.DividerElementView dividerElementView;

    /**
     * Inject the view to the presenter
     * @param dividerElementView - the dependency - view
     */
    public DividerElementPresenterImpl(@NonNull DividerElementContract.DividerElementView dividerElementView) {
        this.dividerElementView = dividerElementView;
    }

    /**
     * Set the divider color the given value (divider-config).
     * If the given value is Empty or NULL set default color gray.
     * @param dividerElementConfig the divider configuration
     */
    @VisibleForTesting
    public void setDividerColor(DividerElementConfig dividerElementConfig) {

        // A null or empty color falls back to gray and logs a warning. A non-empty value goes to
        // themeHelper.parseColor with gray as its fallback, and that path never logs a warning.
        if (dividerElementConfig.getColor() == null || dividerElementConfig.getColor().isEmpty()) {
            // Set default value and log warning
            dividerElementView.setBackgroundColor(Color.parseColor(DIVIDER_DEFAULT_COLOR));
            showWarningLog("Block-Card: Divider color configuration is missing, set default value");
        } else {
            dividerElementView.setBackgroundColor(themeHelper.parseColor(
                    dividerElementConfig.getColor(), Color.parseColor(DIVIDER_DEFAULT_COLOR)));
        }
    }

    /**
     * Set the divider margin from the given value (divider-config).
     * If the given value is Empty or NULL set default margin values.
     * @param dividerElementConfig the divider configuration
     */
    @VisibleForTesting
    public void setDividerMargin(DividerElementConfig dividerElementConfig) {
        CardElementMargin cardElementMargin = dividerElementConfig.getCardElementMargin();
        // Only null sides are filled in. A configured 0 or negative margin is kept as given,
        // unlike thickness, which rejects non-positive values.
        if (cardElementMargin != null) {
            // Update missing margin configuration to default values
            if (cardElementMargin.getLeftMargin() == null)
                cardElementMargin.setLeftMargin(DIVIDER_MARGIN_LEFT_DP);

            if (cardElementMargin.getTopMargin() == null)
                cardElementMargin.setTopMargin(DIVIDER_MARGIN_TOP_DP);

            if (cardElementMargin.getRightMargin() == null)
                cardElementMargin.setRightMargin(DIVIDER_MARGIN_RIGHT_DP);

            if (cardElementMargin.getBottomMargin() == null)
                cardElementMargin.setBottomMargin(DIVIDER_MARGIN_BOTTOM_DP);

        } else {
            // Set default margin if missing
            cardElementMargin = new CardElementMargin();
            cardElementMargin.setLeftMargin(DIVIDER_MARGIN_LEFT_DP);
            cardElementMargin.setTopMargin(DIVIDER_MARGIN_TOP_DP);
            cardElementMargin.setRightMargin(DIVIDER_MARGIN_RIGHT_DP);
            cardElementMargin.setBottomMargin(DIVIDER_MARGIN_BOTTOM_DP);
        }

        // Every side is non-null here. The view relies on this because it converts each side to
        // pixels without a null check.
        dividerElementView.setMargin(cardElementMargin);
    }

    /**
     * Set the divider thickness the given value (divider-config).
     * If the given value is NULL or not positive set default thickness 1.
     * @param dividerElementConfig the divider configuration
     */
    @VisibleForTesting
    public void setDividerThickness(DividerElementConfig dividerElementConfig) {

        // Zero or negative counts as missing. A thickness of 0 becomes 1 dp and logs the same
        // warning as null.
        if (dividerElementConfig.getThickness() == null || dividerElementConfig.getThickness() <= 0) {
            // Set default value
            dividerElementView.setThickness(DIVIDER_DEFAULT_THICKNESS);
            showWarningLog("Block-Card: Divider thickness configuration is missing, set default value");
        } else {
            dividerElementView.setThickness(dividerElementConfig.getThickness());
        }
    }

    @VisibleForTesting
    public void setThemeHelper(ThemeHelper helper) {
        this.themeHelper = helper;
    }

    @VisibleForTesting
    public void showWarningLog(String message) {
        Timber.w(message);
    }

    @Override
    public void setup(@NonNull DividerElementConfig dividerElementConfig) {

        // @NonNull is not enforced at runtime, so a null config is rejected here before any getter
        // runs.
        if (dividerElementConfig == null)
            throw new RuntimeException("Divider config is NULL!");

        // These calls only store values on the view, so their order here does not change the
        // result.
        setDividerColor(dividerElementConfig);
        setDividerThickness(dividerElementConfig);
        setDividerMargin(dividerElementConfig);

    }

}
